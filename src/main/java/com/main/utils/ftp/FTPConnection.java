/*
 * Wraps one Apache Commons Net FTPClient to upload, download and delete files on a server
 * described by an FtpInfosBean, reporting each stage through listener callbacks. Every public
 * operation follows the same sequence: openConnect sets timeouts, connects, logs in, applies the
 * server config and transfer mode, then the operation runs, then closeConnect aborts, logs out and
 * disconnects. Upload stages go through uploadBeforeOperate and uploadAfterOperate around
 * uploadingSingle, while download and delete open and close the connection themselves. Because
 * every call reuses the same ftpClient field, operations on one instance must run one after
 * another, never overlapping.
 */
package com.main.utils.ftp;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPConnection
{
    private String hostName;
    private int serverPort;
    private String userName;
    private String password;
    /**
     * Remote directory that uploadSingleFile creates if needed and enters before storing the file.
     */
    String ftpFileName="DAT";
    /**
     * Created once in the constructor and reconnected by each operation, so its state carries over
     * between calls.
     */
    private FTPClient ftpClient;
    private FtpInfosBean mFtpInfosBean;

    public FTPConnection(FtpInfosBean ftpInfosBean)
    {
        mFtpInfosBean = ftpInfosBean;
        hostName=ftpInfosBean.getFtpip();
        serverPort=FTPClient.DEFAULT_PORT;
        userName=ftpInfosBean.getFtpuserid();
        password=ftpInfosBean.getFtppwd();
        // 去掉密码首尾各一个字符
        password=password.substring(1,password.length()-1);
        ftpClient = new FTPClient();
    }

    /**
     * 上传单个文件
     */
    public void uploadSingleFile(File singleFile, UploadProgressListener uploadProgressListener) throws IOException {
        // 上传之前初始化
        this.uploadBeforeOperate(uploadProgressListener);
        // 创建远程目录并进入该目录
         String remotePath = singleFile.getAbsolutePath();
        // makeDirectory's result is not checked, so an existing "DAT" directory does not stop the
        // upload.
        ftpClient.makeDirectory(ftpFileName);
        ftpClient.changeWorkingDirectory(ftpFileName);
        // 上传文件
        boolean flag = uploadingSingle(singleFile,ftpFileName, uploadProgressListener);
        // Upload success or failure is only reported through the listener; neither outcome throws.
        if (flag) {
            uploadProgressListener.onUploadProgress("ftp文件上传成功", 0, singleFile);
        } else {
            uploadProgressListener.onUploadProgress("ftp文件上传失败", 0, singleFile);
        }
        // 上传完成之后关闭连接
        this.uploadAfterOperate(uploadProgressListener);
    }

    /**
     * 上传多个文件
     */
    public void uploadMultiFile(LinkedList<File> fileList, UploadProgressListener uploadProgressListener) throws IOException {
        // 上传之前初始化
        this.uploadBeforeOperate(uploadProgressListener);
        boolean flag;
        for (int i = 0; i < fileList.size(); i++) {
            File singleFile = fileList.get(i);
            // Each file is stored under its own name in the server's current login directory,
            // since no directory change is made here.
            flag = this.uploadingSingle(singleFile,null, uploadProgressListener);
            if (flag) {
                uploadProgressListener.onUploadProgress("ftp文件上传成功", 0, singleFile);
            } else {
                uploadProgressListener.onUploadProgress("ftp文件上传失败", 0, singleFile);
                // The loop stops at the first failed file, and later files are skipped, but the
                // connection is still closed below.
                break;
            }
        }
        // 上传完成之后关闭连接
        this.uploadAfterOperate(uploadProgressListener);
    }

    /**
     * Returns true only when storeFile succeeded; a missing or zero-length local file returns
     * false before any stream is opened.
     */
    private boolean uploadingSingle(File singleFile,String remotepath, UploadProgressListener uploadProgressListener) throws IOException {
        boolean flag = false;
        //如果文件不存在或者文件大小为0的时候直接退出
        if (!singleFile.exists()||0 == singleFile.length())
        {
            return flag;
        }
        // 开始上传
        BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(singleFile));
        //获取上传文件的路径：远程路径 + 文件名
        String fileAbsolutePath = remotepath + singleFile.getName();
        // Listing the target path decides whether an older remote copy must be removed before
        // storing.
        FTPFile[] files = ftpClient.listFiles(fileAbsolutePath);
        if (null == files || files.length <= 0)
        {
            //说明该文件不存在 那么直接准备上传
            flag = true;
        } else
        {
            //删除掉该文件 然后准备上传
            flag = ftpClient.deleteFile(fileAbsolutePath);
        }
        // The store is attempted only if no remote copy was listed or its deletion succeeded.
        if (flag)
        {
            // Wrapping the buffered stream lets the listener follow the bytes as storeFile reads
            // them.
            ProgressInputStream progressInput = new ProgressInputStream(buffIn, uploadProgressListener, singleFile);
            // storeFile uses just the file name, so the file lands in the current working
            // directory.
            flag = ftpClient.storeFile(singleFile.getName(), progressInput);
        }
        buffIn.close();
        return flag;
    }

    private void uploadBeforeOperate(UploadProgressListener uploadProgressListener) throws IOException {
        // 打开FTP服务
        this.openConnect();
        // 设置FTP传输模式
        ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
        // In this class's own calls the size argument is always 0; only the step text carries
        // information.
        uploadProgressListener.onUploadProgress("ftp连接成功", 0, null);
    }

    private void uploadAfterOperate(UploadProgressListener uploadProgressListener) throws IOException {
        this.closeConnect();
        uploadProgressListener.onUploadProgress("ftp断开连接", 0, null);
    }

    /**
     * A failed connection is reported to the listener and returns quietly, but IO errors after
     * connecting propagate to the caller.
     */
    public void downloadSingleFile(String remoteFile,String filePath,String fileName,DownLoadProgressListener myDownloadProgressListener) throws Exception
    {
        try
        {
            this.openConnect();
            myDownloadProgressListener.onDownLoadProgress("ftp连接成功", 0, 0);
        } catch (IOException e)
        {
            e.printStackTrace();
            myDownloadProgressListener.onDownLoadProgress("ftp连接失败", 0, 0);
            return;
        }

        File file = new File(filePath);
        //如果已经存在该文件夹 那么不做处理 不存在则创建文件夹
        if (!file.exists())
        {
            file.mkdirs();
        }
        FTPFile[] files = ftpClient.listFiles(remoteFile);
        // An empty listing means the remote file is absent; the connection is closed before
        // returning.
        if (files.length == 0)
        {
            myDownloadProgressListener.onDownLoadProgress("ftp文件下载失败", 0, 0);
            this.closeConnect();
            return;
        }
        // filePath is joined directly to fileName, so it must already end with a separator.
        String filePathName = filePath + fileName;
        // 每百分之一对应的字节数，至少为1，避免小文件时除以0
        long step = Math.max(1, files[0].getSize() / 100);
        long fileSize = files[0].getSize();
        long process = 0;
        long currentSize = 0;
        File localFile = new File(filePathName);
        // The delete is retried every 50 ms until it succeeds, so the append-mode stream below
        // always starts from an empty file.
        if (localFile.exists())
        {
            while (!localFile.delete())
                SystemClock.sleep(50);
        }
        OutputStream out = new FileOutputStream(localFile, true);
        // A null stream means the server refused the transfer; the local stream is closed and the
        // failure reported.
        InputStream in = ftpClient.retrieveFileStream(remoteFile);
        if (in == null)
        {
            out.close();
            myDownloadProgressListener.onDownLoadProgress("ftp文件下载失败", 0, 0);
            this.closeConnect();
            return;
        }
        byte[] bytes = new byte[1024];
        int c;
        while ((c = in.read(bytes)) != -1)
        {
            out.write(bytes, 0, c);
            currentSize += c;
            // A callback fires only when the percent value changes and is a multiple of 5, about
            // every 5%; with step 2,500 that is at 12,500, 25,000 and so on bytes.
            if ((currentSize / step) != process)
            {
                process = (currentSize / step);
                if (process % 5 == 0)
                {
                    myDownloadProgressListener.onDownLoadProgress("ftp文件正在下载", currentSize, fileSize);
                }
            }
        }
        out.flush();
        out.close();
        in.close();
        // After retrieveFileStream the server's final transfer reply must be read with
        // completePendingCommand before the next command; its result decides success.
        if (ftpClient.completePendingCommand())
        {
            myDownloadProgressListener.onDownLoadProgress("ftp文件下载成功", 0, 0);
        } else
        {
            myDownloadProgressListener.onDownLoadProgress("ftp文件下载失败", 0, 0);
        }
        this.closeConnect();
        myDownloadProgressListener.onDownLoadProgress("ftp断开连接", 0, 0);
    }

    public void deleteSingleFile(String remoteFile, DeleteFileProgressListener myDeleteFileProgressListener) throws Exception
    {
        try
        {
            this.openConnect();
            myDeleteFileProgressListener.onDeleteProgress("ftp连接成功");
        } catch (IOException e)
        {
            e.printStackTrace();
            myDeleteFileProgressListener.onDeleteProgress("ftp连接失败");
            return;
        }
        // Listing first separates an absent file from a failed delete, which gets its own message.
        FTPFile[] files = ftpClient.listFiles(remoteFile);
        if (files.length == 0)
        {
            myDeleteFileProgressListener.onDeleteProgress("ftp上文件不存在");
            this.closeConnect();
            return;
        } else
        {
            boolean deleteResult = ftpClient.deleteFile(remoteFile);
            if (deleteResult)
            {
                myDeleteFileProgressListener.onDeleteProgress("ftp文件删除成功");
            } else
            {
                myDeleteFileProgressListener.onDeleteProgress("ftp文件删除失败");
            }
        }
        this.closeConnect();
        myDeleteFileProgressListener.onDeleteProgress("ftp断开连接");
    }

    /**
     * 打开FTP服务
     */
    private void openConnect() throws IOException {
        // 中文转码
        ftpClient.setControlEncoding("UTF-8");
        // Control encoding and timeouts are set before connect so they apply to this connection.
        ftpClient.setConnectTimeout(ConstValue.FTP_TIME_OUT);
        ftpClient.setControlKeepAliveTimeout(75 * 1000);
        ftpClient.setDataTimeout(100 * 1000);
        ftpClient.connect(hostName, serverPort);

        // 判断返回的响应码是否合法
        int reply = ftpClient.getReplyCode();
        // A non-2xx greeting disconnects and throws, which download and delete turn into a failure
        // callback.
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }

        // The login result is checked through the reply code, and a rejected login disconnects and
        // throws the same way.
        ftpClient.login(userName, password);

        // 判断返回的响应码是否合法
        reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        // 根据服务器系统类型创建配置 设置服务器端语言为中文
        FTPClientConfig config = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
        config.setServerLanguageCode("zh");
        // 应用配置
        ftpClient.configure(config);
        //如果设置了  那么以设置的为准  不设置的话 那么默认的是被动模式
        String transportMode = mFtpInfosBean.getTransportMode();
        if (transportMode != null)
        {
            // Only the exact string "active" selects active mode; any other value falls back to
            // passive.
            if (transportMode.equals("active"))
            {
                //主动模式
                ftpClient.enterLocalActiveMode();
            } else
            {
                //被动模式
                ftpClient.enterLocalPassiveMode();
            }
        } else
        {
            ftpClient.enterLocalPassiveMode();
        }
        // 设置以字节流方式传输文件
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
    }

    /**
     * 关闭FTP服务
     */
    public void closeConnect() throws IOException {
        if (null != ftpClient) {
            if (ftpClient.isConnected()) {
                // Abort and logout run only while connected; disconnect always runs to release the
                // socket.
                ftpClient.abort();
                ftpClient.logout();
            }
            ftpClient.disconnect();
        }
    }

    /**
     * Receives each upload stage as text, with the file concerned or null for connection stages.
     */
    public interface UploadProgressListener
    {

        /**
         * 上传进度改变监听
         */
        void onUploadProgress(String currentStep, long uploadSize, File file);

    }

    /**
     * Receives download stages; byte counts are nonzero only for the in-progress step.
     */
    public interface DownLoadProgressListener
    {

        /**
         * 下载进度改变监听
         */
        void onDownLoadProgress(String currentStep, long downProcess, long allSize);

    }

    /**
     * Receives each delete stage as text only.
     */
    public interface DeleteFileProgressListener
    {

        /**
         * 删除进度改变监听
         */
        void onDeleteProgress(String currentStep);

    }

}
