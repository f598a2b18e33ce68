/*
 * Shares a title, a message and an image through the system share chooser. openShareLink stores
 * the three values and a callback that runs realShareLink on the lazily created singleton. If
 * grantExternalStoragePermission returns false, it stops there and leaves the callback set;
 * otherwise it shares at once. realShareLink clears the callback, copies the image to attach.png
 * in external storage and sends that copy as an ACTION_SEND stream along with the subject and
 * text.
 */
package com.telrerio.telrerioSDK.sns;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.telrerio.telrerioSDK.telrerioCocos2dxActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class telrerioSnsHandler {
    
    private static telrerioSnsHandler _instance = null;
    
    private static final String TAG = "telrerioSnsHandler";
    
    public String m_sTitle;
    public String m_sBodyMsg;
    public String m_sImagePath;
    
    
    public static telrerioSnsHandler getInstance() {
        if( _instance == null ) {
            _instance = new telrerioSnsHandler();
        }
        return _instance;
    }
    
    public interface Callback {
        public void callbackMethod();
    }
    
    /**
     * Set by openShareLink and cleared at the start of realShareLink, so a non-null value means
     * realShareLink has not run since the last openShareLink.
     */
    public Callback m_callback = null;
    
    //호출 순서 openShare -> realShare 
    /**
     * 호출 순서 openShare -> realShare
     * 기기저장권한 확인, 요청을 하여 권한을 얻으면 realShare 로 연결
     */
    public static void openShareLink( String sTitle, String sMessage, String sImagePath )
    {
        getInstance().m_sTitle      = sTitle;
        getInstance().m_sBodyMsg    = sMessage;
        getInstance().m_sImagePath  = sImagePath;
        
        telrerioSnsHandler.getInstance().m_callback = new Callback() {
            @Override
            public void callbackMethod() {
                getInstance().realShareLink();
            }
        };
        
        //기기저장권한 얻음
        if( telrerioCocos2dxActivity.m_mainActivity.grantExternalStoragePermission() == false )
            return;
        
        getInstance().realShareLink();
    }

    public void realShareLink()
    {  
        //callback 항상 초기화
        m_callback = null;
        
        File currentFile = new File(m_sImagePath);
        String sFileName    = "attach.png";
        // Every share overwrites the same attach.png at the external storage root. If the copy
        // fails, no chooser opens.
        String sCopyPath    = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + sFileName;
        if( copyFile( currentFile, sCopyPath ) == false )
            return;
        
        Uri uri = Uri.fromFile( new File(sCopyPath) );
        Intent shareMsg = new Intent(Intent.ACTION_SEND);
        shareMsg.setType("image/*");
        shareMsg.putExtra(Intent.EXTRA_SUBJECT, m_sTitle);
        shareMsg.putExtra(Intent.EXTRA_STREAM, uri);
        shareMsg.putExtra(Intent.EXTRA_TEXT, m_sBodyMsg);
        telrerioCocos2dxActivity.m_mainActivity.startActivity(Intent.createChooser(shareMsg, m_sTitle));
    }

    /**
     * Copies srcFile to outAbsPath in 1024-byte chunks. Returns false when srcFile is null or does
     * not exist, or when the copy fails.
     */
    public static boolean copyFile(File srcFile, String outAbsPath)
    {
        boolean rslt = false;
        
        if(null == srcFile)
            return rslt;
        if (true != srcFile.exists())
            return rslt;
        
        try (FileInputStream inStream = new FileInputStream(srcFile);
             FileOutputStream outStream = new FileOutputStream(outAbsPath))
        {
            int readByte = 0;
            int bufferByte = 1024;
            int byteRead = 0;
            byte[] buffer = new byte[bufferByte];
            // Each read fills the buffer from index 0 with up to 1024 bytes and returns the count,
            // so a 2500-byte file is written as 1024, 1024, then 452 bytes before read returns -1.
            while ((byteRead = inStream.read(buffer, readByte, bufferByte)) != -1)
            {
                outStream.write(buffer, readByte, byteRead);
            }
            outStream.close();
            inStream.close();
            // Reached only after the whole stream has been copied. Any exception, such as an
            // unwritable outAbsPath, leaves the result false.
            rslt = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return rslt;
    }
}
