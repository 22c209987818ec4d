/*
 * Hosts a Cocos2d-x game activity and gives its native code static entry points for sound
 * playback, volume steps, analytics events, moving, copying and deleting files and folders,
 * copying assets to storage, and a video overlay. Most static methods reach the activity through
 * instance, which onCreate sets, so they cannot run before onCreate. Sounds end by queueing
 * finishSound or finishSound2 onto the GL thread. The video ends by calling finishVideo from its
 * finish listener. Playback state is shared through isPlaying and player, and the activity's
 * monitor guards it.
 */
package com.cyvilio.Template;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.cyvilio.flashcardyuan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Acts as the VideoView finish listener, so onVideoFinish runs when an overlay video ends.
 */
public class Template extends Cocos2dxActivity implements VideoView.OnFinishListener{
	/**
	 * A value of 1 reads path from the file system and any other value reads it from assets; on
	 * completion, 1 or 3 sends finishSound, 2 sends finishSound2, and other values send nothing.
	 */
	int playNum;
	private AssetFileDescriptor fd;
	MediaPlayer player;
	MediaPlayer playerAbc;
	
    static{
        // Loads the native library before any native method of the class can be called;
        // finishVideo, finishSound and finishSound2 are bound to it.
        System.loadLibrary("cocos2dcpp");
    }
    
    static Template instance;
    static String path;
    static boolean isAuto;
    /**
     * True from the start of playSound until stopSound, the completion listener or a failed open
     * clears it; while true, player holds a player that has not been released.
     */
    Boolean isPlaying;
    
    /**
     * Player volume in tenths, applied only when a sound starts; onCreate sets 10, which plays at
     * 1.0.
     */
    int volumeNum;
    VideoView videoView;
    Cocos2dxGLSurfaceView glView;
    ViewGroup group;
    /**
     * onCreateView sets both to false; finishLoad sets the first, and onVideoFinish sets the
     * second when the video ends while the first is still false.
     */
    Boolean isLoadFinished, isVideoEndedBeforeLoad;
    /**
     * Once removeView sets this, onVideoFinish ignores the end of the video and leaves the view
     * and the native side untouched.
     */
    Boolean isRemoved = false;
    public static native void finishVideo(String answer, int lastError);
    /**
     * Raises the music stream by one step and shows the system volume UI; if the lowercased
     * product name contains braveheart, the volume is left as is. The other branches need instance
     * to be set.
     */
    static void volumeUp()
    {
    	Log.v("volume", "up");
        String product = android.os.Build.PRODUCT;
        product = product.toLowerCase(Locale.getDefault());

        if (product.contains("braveheart"))
        {
        	// volume is not adjusted on this device
        }
        else if (product.contains("casablanca"))
        {
        	AudioManager mAudioMgr  = (AudioManager)instance.getSystemService(Context.AUDIO_SERVICE);
            mAudioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
        }
        else
        {
            AudioManager mAudioMgr  = (AudioManager)instance.getSystemService(Context.AUDIO_SERVICE);
            mAudioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
        }
    }
    
    /**
     * Lowers the music stream by one step, with the same product check as volumeUp.
     */
    static void volumeDown()
    {
    	Log.v("volume", "down");
		        String product = android.os.Build.PRODUCT;
		        product = product.toLowerCase(Locale.getDefault());
		        if (product.contains("braveheart"))
		        {
		        	// volume is not adjusted on this device
				}
		        else if (product.contains("casablanca"))
		        {
		            AudioManager mAudioMgr  = (AudioManager)instance.getSystemService(Context.AUDIO_SERVICE);
		            mAudioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
		        }
		        else
		        {
		            AudioManager mAudioMgr  = (AudioManager)instance.getSystemService(Context.AUDIO_SERVICE);
		            mAudioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
		      
		        }
    }
  
    /**
     * Stores this activity in instance for the static bridge and resets playback state and volume.
     * It also reads app_name, which onResume and onPause use for page timing, before setting up
     * StatService.
     */
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		isPlaying = false;
		instance = this;
		fd = null;
		volumeNum = 10;

    	app_name = (String)getResources().getText(R.string.app_name);
    	StatService.setSessionTimeOut(30);//设置session时间间隔
    	StatService.setOn(this, 1);//设置Crash收集策略
    	StatService.setLogSenderDelayed(10);//设置日志发送延迟时长
    	StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);//设置日志发送策略
    }
	
    /**
     * Uses an RGB565 color buffer with no alpha, a 16-bit depth buffer and an 8-bit stencil
     * buffer. Keeps the window's decor view in group, where playVideoFile adds the overlay, and
     * resets both load flags so that a later video starts from a fresh load state.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Template should create stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	glView = glSurfaceView;
        group = (ViewGroup) getWindow().getDecorView();
        isLoadFinished = false;
        isVideoEndedBeforeLoad = false;

    	return glSurfaceView;
    }
    
    
    static String app_name;
    
    /**
     * Starts timing the page named app_name; onPause ends the same page.
     */
    @Override
	public void onResume() {
    	StatService.onPageStart(this, app_name);
    	Log.v("baidu pageStart", app_name);
		super.onResume();
	}
    
    @Override
    public void onPause() {
    	StatService.onPageEnd(this, app_name);
    	Log.v("baidu pageEnd", app_name);
		super.onPause();
	}
   
    /**
     * Starts timing a page under the given name; baiduStart and baiduEnd let native code open and
     * close custom pages by name.
     */
    void baiduPageStart(String name){
    	StatService.onPageStart(this, name);
    	Log.v("baidu pageStart", name);
    }
    
    static void baiduStart(String name){
    	instance.baiduPageStart(name);
    }
    
    void baiduPageEnd(String name){
    	StatService.onPageEnd(this, name);
    	Log.v("baidu pageEnd", name);
    }
    
    static void baiduEnd(String name){
    	instance.baiduPageEnd(name);
    }
    
    /**
     * Sends a StatService event whose id is the decimal text of number (12 becomes "12") with
     * eventName as its label; it takes the Cocos2d-x context rather than instance.
     */
    static void baiduStatistics(int number, String eventName){
    	StatService.onEvent(Template.getContext(), ""+number, eventName);
    	Log.v("baidu", eventName + "---" + number);
    }
       
    /**
     * Maps a level to volumeNum: 0 stays 0 and any other value gains 2. For example, 5 gives 7,
     * which playSound turns into 0.7f, and 8 gives 10, which becomes 1.0f. A change only affects
     * sounds started afterwards.
     */
    static void setSoundVolume(int volume){
       	if(volume == 0){
    		instance.volumeNum = 0;
    	}
        else
        	instance.volumeNum = volume + 2;
       	Log.v("setVolume", ""+instance.volumeNum);
    }
    
    /**
     * isPlaying is cleared before release. The completion listener checks the same flag under the
     * same lock, so only one of the two paths resets and releases a given player.
     */
    synchronized void stopSound(){
    	if(isPlaying){
    		Log.v("play sound", "stop");
    		isPlaying = false;
    		// After release, player still refers to the released object until playSound assigns a
    		// new one; the false isPlaying keeps this method and the listener from touching it
    		// again.
    		player.stop();
    		player.reset();
    		player.release();
    	}
    }
    
    /**
     * Static entry for native code; it takes the activity lock through stopSound.
     */
    static void jniStopSound(){
    	
   	 	instance.stopSound();
    	
    }
    
    /**
     * Plays path with a new MediaPlayer while holding the activity lock. The nested stopSound call
     * works because Java monitors are reentrant and this thread already holds the lock. Volume is
     * applied, the player is prepared synchronously and started, and then the completion listener
     * is attached. An IOException while opening or preparing drops the sound without any native
     * callback.
     */
    synchronized void playSound(){
    	try {
    		Log.v("play sound", "prepare");
    		stopSound();
			
	    	isPlaying = true;
			player = new MediaPlayer();
			// Case 1 treats path as a file system path; every other value treats it as an asset
			// name opened with AssetManager.openFd.
			if(playNum == 1){
				Log.v("play sound", "1");
				FileInputStream fs=new FileInputStream(path);   
				try {
					player.setDataSource(fs.getFD());
				} finally {
					// The descriptor is closed once setDataSource returns or fails; the player
					// keeps its own reference.
					fs.close();
				}
			}
			else {
				Log.v("play sound", "3");
				AssetManager am = getAssets();
				// The asset descriptor comes with a start offset and length, and only that range
				// is handed to the player; the result is also kept in the fd field.
				fd = am.openFd(path);
	
				try {
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());	
				} finally {
					fd.close();
				}
			}
	
			// Converts tenths to the player's gain; volumeNum 7 gives 0.7f on both channels.
			float volumeNumFloat = (float) (0.1 * volumeNum);
	    	player.setVolume(volumeNumFloat, volumeNumFloat);
	    	player.prepare();
			player.start();
			Log.v("play sound", "start");
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			 
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The listener runs outside playSound, so it takes the same lock as stopSound
					// before it checks isPlaying and player.
					synchronized (Template.this) {
					// Only the current player is handled; one stopped for a newer sound is left alone.
					if(isPlaying && mp == player){
						isPlaying = false;
						player.reset();
						player.release();
						Log.e("jni", "endPlay");
						// Native callbacks are queued with queueEvent so that they run on the GL
						// renderer thread rather than on the player's callback thread; 1 and 3
						// report finishSound("0", 0).
						if(playNum == 1||playNum==3){
							
					     	glView.queueEvent(new Runnable() {
					     		@Override 
					    		public void run() {  
					     			finishSound("0", 0);
					     		}
					     	});

						}
						else if(playNum == 2) {
							
					     	glView.queueEvent(new Runnable() {
					     		@Override 
					    		public void run() {  
					     			finishSound2();
					     		}
					     	});
						}
					}
					}
					
				}
			});
		} catch (IOException e) {
			// A sound that cannot be opened is dropped and its player released.
			isPlaying = false;
			player.release();
			e.printStackTrace();
		}
    }
    
    /**
     * Native entry point: stores the path and kind in static path and playNum, then plays.
     * playSound and the listener read both later, so a newer call replaces them.
     */
    static void playWord(int playNumber_, String path_){
    	path = path_;
    	Log.e("jni", path);
    	Log.e("jni", "" + playNumber_);
    	instance.playNum = playNumber_;

    	instance.playSound();
    	

    	
    }
    
    /**
     * Moves one file into destDirName by renaming it, keeping its name, and creates the folder if
     * needed; moving /a/x.mp3 to /b targets /b/x.mp3. Returns false if the source is missing or
     * not a regular file, if the rename fails, or if an exception is thrown.
     */
    boolean moveFiles(String sourceFileName, String destDirName) {  
        boolean flag = false;  
        File sourceFile = new File(sourceFileName);  
        File destDir = new File(destDirName);  

        try{  
        if (!sourceFile.exists()) {  
            flag=false;  
        } 
        else if (!sourceFile.isFile()) {  
        	flag=false;  
        }  
        else {
        	if (!destDir.exists()) {  
        		destDir.mkdirs();  
        	}  
        	flag = sourceFile.renameTo(new File(destDirName  
        			+ File.separator + sourceFile.getName()));  
        }

        }
        catch(Exception e){
        	
        }
        return flag;  
    }  
    
    static boolean moveTheFile(String sourceFileName, String destDirName){
    	return instance.moveFiles(sourceFileName, destDirName);
    }
      
    /**
     * Moves each entry of sourceDir into destDirName, recursing into subfolders at
     * destDirName/childName, and returns false at the first entry that fails. Only the contents
     * are renamed, so sourceDir itself stays in place.
     */
    boolean moveDirectory(String sourceDir, String destDirName) {  
        boolean flag = false;  
        File sourceFile = new File(sourceDir);  
        File destDir = new File(destDirName); 
        try{  
        if (!sourceFile.exists()) {  
        	flag = false;  
        }  
        else if (!sourceFile.isDirectory()) {  
        	flag = false;  
        }  
        else {
        	if (!destDir.exists()) {  
        		destDir.mkdirs();  
        	}  
        	File[] files = sourceFile.listFiles();  
	        for (File file : files) {  
	            if (file.isFile()) {  
	            	flag = moveFiles(file.getAbsolutePath(), destDir.getAbsolutePath());  
	                if (!flag){ 
	                    return false;  
	                }  
	            }  
	            else if (file.isDirectory()) {  
	            	flag = moveDirectory(file.getAbsolutePath(), destDir.getAbsolutePath() + File.separator + file.getName());  
	                if (!flag){  
	                    return false;  
	                }  
	            }  
	        }  
	       flag = true;
        }
        }
        catch(Exception e){
        	
        }
        return flag;  


    }
    
    static boolean moveTheDirectory(String sourceDir, String destDirName){
    	return instance.moveDirectory(sourceDir, destDirName);
    }
    
    
    /**
     * Deletes fileName only when it exists and is a regular file; directories and missing paths
     * return false.
     */
    boolean deleteFiles(String fileName) {  
        boolean flag = false;  
        File file = new File(fileName);  
        try{
        if (file.exists() && file.isFile()) {  
        	flag = file.delete();  
            
        }  
        }
        catch(Exception e){
        	
        }
    	return flag;
    }  
   
    static boolean deleteTheFile(String deleteFile){
    	return instance.deleteFiles(deleteFile);
    }
    
    /**
     * Deletes each direct entry of sourceDir with one File.delete call, stopping at the first
     * failure, then deletes sourceDir; the result is true only if every delete succeeded. An empty
     * folder skips the loop and is removed at once. A subfolder goes only if it is already empty,
     * because File.delete removes only empty directories.
     */
    boolean deleteDirectory(String sourceDir){
    	boolean flag = false;   
        File file = new File(sourceDir);  
        try{
        if (file.exists() && file.isDirectory()) {  
        	boolean filestate = true;
            File[] files = file.listFiles();  
            for (int i = 0; i < files.length; i++) {  
                 flag = files[i].delete();  
                 filestate = filestate && flag;
                if (!filestate)  
                    break;  
            }  
            flag = filestate && file.delete();
        }   
        }
        catch(Exception e){
        	
        }
        return flag;

    }
    
    static boolean deleteTheDirectory(String sourceDir){
    	return instance.deleteDirectory(sourceDir);
    }
    
    
    static boolean copyTheDirectory(String src, String dest){
    	return copyDirectory(src, dest);
    }
    
    /**
     * Returns the last path segment and ignores one trailing separator: "/sdcard/words/" becomes
     * "/sdcard/words" and then "words". With no separator, lastIndexOf gives -1 and the whole
     * string is returned.
     */
    String getDirName(String path){  
		  
        if (path.endsWith(File.separator)){  
  
            path = path.substring(0,path.lastIndexOf(File.separator));  
  
        }  
  
        return path.substring(path.lastIndexOf(File.separator)+1);  
  
    }  
    
	/**
	 * Copies sourcePath as a new folder named after its last segment inside newPath, so /a/words
	 * into /b makes /b/words. It refuses if that target equals the source or already exists.
	 * Otherwise it creates the target, then copies files with copyFile and subfolders recursively.
	 * An empty source returns true; otherwise the loop stops at the first failure and the result
	 * is that of the last child tried.
	 */
	static boolean copyDirectory(String sourcePath, String newPath) { 
		boolean flag = false;
		System.out.println("复制文件夹开始!");
		File file = new File(sourcePath);  
		  
	    if (!file.exists()) {  
	  
	        System.out.println("源文件夹不存在");  
	        flag = false;  
	  
	    }  
	  
	    else { 
	    	
	    	String sourceDirname = instance.getDirName(sourcePath);
			String newPathName = newPath + File.separator + sourceDirname;
	    	// Copying /a/words into /a gives "/a/words", the same string, so it returns false;
	    	// only an exact string match is caught.
	    	if(newPathName.equals(sourcePath)){
		  
	        	System.out.println("目标文件夹与源文件夹重复");  
	        	flag = false;
		  
		    }  
	    	else{
    
				 File newFile = new File(newPathName);  
				 if (newFile.exists()){
					 System.out.println("目标位置已有同名文件夹!");
					 flag = false;
				 }
				 else{
					 newFile.mkdirs(); //复制文件第一步:在目标文件夹下创建一个空文件夹  
					  
					 File[] children = file.listFiles(); //获取源文件夹当前下的文件或目录  
					  
					 if(children.length == 0){
						 flag = true;
					 }
					 else{
					 
					  
						 for (File child : children) {  
							 if (child.isFile()) {  
								 flag = copyFile(child.getAbsolutePath(), newPathName);
							 }  
							  
							 else if (child.isDirectory()) {
								 flag = copyDirectory(child.getAbsolutePath(),newPathName);
							 } 
							 if(!flag)
								 break;
						 }  
					 }  

					 if(flag)
						 System.out.println("复制文件夹成功!");
				 }
			}  
		}  

		return flag;
		
	}  
	
	/** 
	 * 复制文件 
	 * @param sourceFile  源文件
	 * @param copyToDir  要复制到的文件夹
	 */ 
	 
	private static boolean copyFile(String sourceFile,String copyToDir){
		
		boolean flag = false;

			File file = new File(sourceFile);  
			  
			if (!file.exists()) {  
		  
		        System.out.println("源文件不存在");  
		  
		    }  
	   
		    else { 
		    	// The substring keeps the leading separator, so "/a/b/c.txt" gives "/c.txt" and
		    	// copyToDir "/d" yields "/d/c.txt"; a copyToDir ending in a separator would
		    	// produce a doubled one.
		    	String filename = sourceFile.substring(sourceFile.lastIndexOf(File.separator));
		    	String copyToName = copyToDir + filename;
		    			    	
		    	if(copyToName.equals(sourceFile)){
			  
		        	System.out.println("源文件路径和目标文件路径重复!");  
			  
			    }  
		  
		    	else{
			        File newFile = new File(copyToName);  
			        if (newFile.exists() && newFile.isFile()){
			        	        	
			        	System.out.println("目标目录下已有同名文件!");
			        }
			        else{
			  
				        File Filedir = new File(copyToDir);  
				        Filedir.mkdirs();  
				          
				        try (FileInputStream fis = new FileInputStream(sourceFile);  
				        	FileOutputStream fos = new FileOutputStream(newFile)) {  
				        	byte[] buf = new byte[1024]; 
				        	int c;
				        	while(true){
				        		
				        		if((c=fis.read(buf))==-1){
				        			break;
				        		}
				        		fos.write(buf, 0, c);
				        		
				        	}    
				        	flag = true;
				        } catch (IOException e) {} 
				        if(flag)
				        	System.out.println("复制文件成功!");
			        }
		        }
		    }  
			return flag;
    }  

	
	/**
	 * If desFilePath already exists, returns true without checking its content. Otherwise it
	 * creates the file, runs chmod 766 on it and streams the asset over in 1024-byte chunks. A
	 * failed create only marks the result false, and the copy is still tried. A failed read or
	 * write deletes the partial file, and a failed close also returns false.
	 */
	public boolean assetsCopyData(String assetsFilePath, String desFilePath){
	    boolean bIsSuc = true;
	    InputStream inputStream = null;
	    OutputStream outputStream = null;
	    File desFileHd = new File(desFilePath);
	    
	    if(desFileHd.exists()) return true;
	    
	    try {
			desFileHd.createNewFile();
			Runtime.getRuntime().exec("chmod 766 " + desFileHd);
		} catch (IOException e1) {
			bIsSuc = false;
		}
   
		try{
			inputStream = getAssets().open(assetsFilePath);
			outputStream = new FileOutputStream(desFileHd);
			
			byte[] buff = new byte[1024];
			int nLen = 0;
			while( (nLen = inputStream.read(buff)) > 0 ){
				outputStream.write(buff, 0, nLen);
			}
		} catch(IOException ex){
			bIsSuc = false;
			// A failed copy leaves no file behind, so the next call copies again.
			desFileHd.delete();
		}finally{
			try {
				if( outputStream != null ){
					outputStream.close();
				}
				if( inputStream != null ){
					inputStream.close();
				}
			} catch (IOException e) {
				bIsSuc = false;
			}
		}
		
		return bIsSuc;
	}
	
	static boolean assetsCopyToData(String assetsFilePath, String desFilePath){
		return instance.assetsCopyData(assetsFilePath, desFilePath);
	}
	
	/**
	 * Creates a VideoView for an asset video, registers this activity as its finish listener and
	 * adds it to the decor view above the GL surface. If the asset cannot be opened, the error is
	 * printed and the view is still added. It runs on the UI thread, which playVideo arranges.
	 */
	private void playVideoFile(String videoFileName) {   
		// 视频播放  
		Log.i("", "name="+videoFileName);
		videoView = new VideoView(this);    
		videoView.setOnFinishListener(this);
		AssetFileDescriptor afd = null; 
		try {   
			afd = this.getAssets().openFd(videoFileName);    
			videoView.setVideo(afd);    
		}    
		catch (IOException e) {      
			e.printStackTrace();    
		} 
		group.addView(videoView);  
        // 设置上一层播放, 视频在OpenGL Surface上面播放
        videoView.setZOrderMediaOverlay(true);
		Log.i("", "name="+videoFileName);
	}
	
    /**
     * Posts playVideoFile to the UI thread because it creates and adds views; does nothing if no
     * activity has been created yet.
     */
    public static void playVideo(String videoFileName){         
    	if(instance!=null ){
    	instance.runOnUiThread(

    	new Runnable(){

    	@Override

    	public void run(){

    		instance.playVideoFile(videoFileName);
    		}
    	});}
    	}
    
    
    /**
     * Marks native loading as done so that a later onVideoFinish reports lastError 3; if the video
     * had already ended, it only logs.
     */
    static void finishLoad(){

    	instance.isLoadFinished= true;

    	
    	if(instance.isVideoEndedBeforeLoad){

    		Log.e("123", "124");
    		
    	}
    }
    
    static void remove(){
    	instance.removeView();
   	}
    
    /**
     * Only sets isRemoved; the video view stays in group and finishVideo is no longer sent.
     */
    public void removeView(){
        
		isRemoved = true;
		
	}
	
	/**
	 * isVideoEndedBeforeLoad records that the video ended before loading did.
	 */
	public void onVideoFinish(){
		   Log.e("vedio", "remove vedio");
		// In both branches, the view is removed and dropped, and finishVideo gets an empty answer:
		// lastError 3 if loading finished first, 0 otherwise.
		if(!isRemoved){
			if(isLoadFinished){
		        group.removeView(videoView);

		        videoView = null;

				finishVideo("", 3);
				
			}
			else{
				group.removeView(videoView);
		 
		        videoView = null;
		        
				isVideoEndedBeforeLoad = true;
				
				finishVideo("", 0);
			}
		}
	}

	/**
	 * Bound to the native library loaded in the static block; playSound's listener calls them on
	 * the GL thread through queueEvent.
	 */
	static native void finishSound(String answer, int lastError);
    static native void finishSound2();
}
