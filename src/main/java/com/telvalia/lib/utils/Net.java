package com.telvalia.lib.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class implements different network functionality.<br/>
 * <br/>
 * In order to receive replies asynchronously a class needs to be created that
 * implements the OnNetListener interface. For the functions to work properly
 * following permissions are needed:
 * <ol>
 * <li>Internet</li>
 * </ol>
 * <br/>
 * <br/>
 * Following example shows how to create the Net object.<br/>
 * <br/>
 * <code>Net net = new Net(this);</code><br/>
 * <br/>
 * This class includes following functions:
 * <ol>
 * <li>Http/Https GET request</li>
 * <li>Http/Https POST request</li>
 * </ol>
 */

public class Net {
    // Being able to know what Http method.
    public static final int METHOD_HTTP_GET = 1001;
    /**
     * asyncConnect passes these constants as strings, and they are compared as ints. Because the
     * HTTP and HTTPS values differ, one switch in syncConnect picks the scheme.
     */
    public static final int METHOD_HTTP_POST = 1002;

    // Being able to know what Https method
    public static final int METHOD_HTTPS_GET = 1003;
    public static final int METHOD_HTTPS_POST = 1004;

    private int read_timeout;
    private int connect_timeout;
    OnNetListener onNetListener;
    Activity activity;

    // Interface to receive the server reply of an asynchronous request.
    public interface OnNetListener{
        void onNetReplyRecieved(String reply);
    }

    public Net(){
        this.init();
    }

    public Net(Activity act){
        this.activity = act;
        this.init();
    }

    /**
     * Method called to set read timeout
     *
     * @param time
     * in seconds
     */
    public void setReadTimeout(int time){
        // Negative values fall back to 5 seconds. A value of 0 is kept, and URLConnection treats 0
        // as no timeout.
        this.read_timeout = time >= 0 ? time : 5;
    }

    /**
     * Method called to set connect timeout
     *
     * @param time
     * in seconds
     */
    public void setConnectTimeout(int time){
        this.connect_timeout = time >= 0 ? time : 5;
    }

    /**
     * This method connects to the sever and waits for the result.<br/>
     * <br/>
     * Example of use:<br/>
     * syncConnect("server.example", "/API", Net.METHOD_HTTP_POST, "param1=123",
     * 80);<br/>
     * <br/>
     * In order to check what is the server result you need to check the return
     * parameter.
     *
     * @param server
     * String
     * @param action
     * String
     * @param method
     * Integer
     * @param getString
     * String
     * @param port
     * Integer
     * @return String
     */
    public String syncConnect(String server, String action, int method, String getString, int port){
        // This blocks until the reply is read or the request fails, so call it off the main
        // thread. asyncConnect does that.
        String serverReply = null;

        // Null is replaced by an empty string because the request builders call length() on it. A
        // method value other than the four constants falls through and returns null.
        if(getString == null){
            getString = "";
        }

        switch(method){
            case Net.METHOD_HTTP_GET:
            case Net.METHOD_HTTP_POST:
                serverReply = this.sendHTTPRequest(server, action, method, getString, port);
                break;
            case Net.METHOD_HTTPS_GET:
            case Net.METHOD_HTTPS_POST:
                serverReply = this.sendHTTPSRequest(server, action, method, getString, port);
        }
        return serverReply;
    }

    /**
     * This method connects to the sever with the onNetReplyRecieved callback
     * method called upon return.<br/>
     * <br/>
     * Example of use:<br/>
     * asyncConnect("server.example", "/API", Net.METHOD_HTTP_POST, "param1=123",
     * 80);<br/>
     * <br/>
     * In order to receive the callback function you need to implement the
     * OnNetListener interface.
     *
     * @param server
     * String
     * @param action
     * String
     * @param method
     * Integer
     * @param getString
     * String
     * @param port
     * Integer
     */
    public void asyncConnect(String server, String action, int method, String getString, int port){
        if(getString == null){
            getString = "";
        }

        Connect httpCon = new Connect();
        // From API 11 requests use the thread pool, so several can run at once instead of queueing
        // on the serial default executor.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            // Parameters travel as strings in the order server, action, method, getString, port.
            // doInBackground depends on that order.
            httpCon.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, server, action, String.valueOf(method), getString, String.valueOf(port));
        }else{
            httpCon.execute(server, action, String.valueOf(method), getString, String.valueOf(port));
        }
    }

    /**
     * This function registers interface for the callback function.
     *
     * @param l
     * OnNetListener
     */
    public void setOnNetListener(OnNetListener l){
        onNetListener = l;
    }

    /**
     * This function initiates certain variables to default values if nothing is
     * set
     */
    private void init(){
        this.read_timeout = 5;
        this.connect_timeout = 5;
    }

    /**
     * This function makes the actual Http connection and waits for reply.
     *
     * @param server
     * String
     * @param action
     * String
     * @param method
     * Integer
     * @param getString
     * String
     * @param port
     * Integer
     * @return String
     */
    private String sendHTTPRequest(String server, String action, int method, String getString, int port){
        URLConnection conn;
        StringBuffer getURL = new StringBuffer();
        ByteArrayOutputStream serverAnswer = new ByteArrayOutputStream();
        InputStream dis;
        byte[] buffer;
        int len;
        String serverReply = new String();

        getURL.append("http://");
        getURL.append(server);
        if(port != 80){
            getURL.append(":" + String.valueOf(port));
        }
        getURL.append(action);

        // The query string is appended as is, so callers must URL-encode values first, for example
        // with Helper.urlEncode.
        if((method == Net.METHOD_HTTP_GET) && (getString.length() > 0)){
            getURL.append("?" + getString);
        }

        try{
            conn = new URL(getURL.toString()).openConnection();
            // Seconds are converted to milliseconds, so 5 becomes 5000.
            conn.setReadTimeout(this.read_timeout * 1000);
            conn.setConnectTimeout(this.connect_timeout * 1000);
            if(method == Net.METHOD_HTTP_GET){
                ((HttpURLConnection)conn).setRequestMethod("GET");
                conn.setDoInput(true);

                conn.connect();

                dis = conn.getInputStream();
            }else{
                conn.setDoOutput(true);
                ((HttpURLConnection)conn).setRequestMethod("POST");

                StringBuilder data = new StringBuilder();
                if(getString.length() > 0){
                    data.append(getString);
                }

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(data.toString());
                writer.flush();
                writer.close();
                // getInputStream sends the request and waits for the reply, after the body has
                // already been flushed.
                dis = conn.getInputStream();
            }

            buffer = new byte[4096];

            while((len = dis.read(buffer)) != -1){
                serverAnswer.write(buffer, 0, len);
            }
            dis.close();

            // Decoded once, so a character split between two reads stays whole.
            serverReply = serverAnswer.toString();

            return serverReply;
        }catch(IOException er){
            System.out.println(er.toString());
            return null;
        }
    }

    /**
     * This function makes the actual Https connection and waits for reply.
     *
     * @param server
     * String
     * @param action
     * String
     * @param method
     * Integer
     * @param getString
     * String
     * @param port
     * Integer
     * @return String
     */
    private String sendHTTPSRequest(String server, String action, int method, String getString, int port){
        URLConnection conn;
        StringBuffer getURL = new StringBuffer();
        ByteArrayOutputStream serverAnswer = new ByteArrayOutputStream();
        InputStream dis;
        byte[] buffer;
        int len;
        String serverReply = new String();
        // sslVerify runs on every HTTPS call and installs a process-wide default socket factory.
        // That factory then applies to every HttpsURLConnection the app opens afterwards, not just
        // this one.
        HostnameVerifier hostnameVerifier = this.sslVerify();

        // Null means setup failed. The defaults already installed then stay in place.
        if(hostnameVerifier!=null){
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        }

        getURL.append("https://");
        getURL.append(server);
        if(port != 80){
            getURL.append(":" + String.valueOf(port));
        }
        getURL.append(action);

        if((method == Net.METHOD_HTTPS_GET) && (getString.length() > 0)){
            getURL.append("?" + getString);
        }

        try{
            conn = (HttpsURLConnection)new URL(getURL.toString()).openConnection();
            conn.setReadTimeout(this.read_timeout * 1000);
            conn.setConnectTimeout(this.connect_timeout * 1000);

            if(method == Net.METHOD_HTTPS_GET){
                ((HttpsURLConnection)conn).setRequestMethod("GET");
                conn.setDoInput(true);

                conn.connect();

                dis = conn.getInputStream();
            }else{
                conn.setDoOutput(true);
                ((HttpsURLConnection)conn).setRequestMethod("POST");

                StringBuilder data = new StringBuilder();
                if(getString.length() > 0){
                    data.append(getString);
                }

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(data.toString());
                writer.flush();
                writer.close();
                dis = conn.getInputStream();
            }

            buffer = new byte[4096];

            while((len = dis.read(buffer)) != -1){
                serverAnswer.write(buffer, 0, len);
            }
            dis.close();

            // Decoded once, so a character split between two reads stays whole.
            serverReply = serverAnswer.toString();

            return serverReply;
        }catch(IOException er){
            Helper.logMessage("NET Error", er.getMessage());
            return null;
        }
    }

    /**
     * This function determines if certificate used with Https request is valid
     * or not.
     *
     * @return HostnameVerifier
     */
    private HostnameVerifier sslVerify(){
        try{
            // Platform trust manager that validates the certificate chain
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager platformManager = null;
            // A factory initialised with a null KeyStore uses the system's trusted CAs. The first
            // X509 manager it offers is the one wrapped below.
            for(TrustManager manager : factory.getTrustManagers()){
                if(manager instanceof X509TrustManager){
                    platformManager = (X509TrustManager) manager;
                    break;
                }
            }
            if(platformManager == null){
                return null;
            }
            final X509TrustManager defaultTrustManager = platformManager;

            // Trust manager that checks the chain and the validity period
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager(){
                public X509Certificate[] getAcceptedIssuers(){
                    return defaultTrustManager.getAcceptedIssuers();
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException{
                    defaultTrustManager.checkClientTrusted(certs, authType);
                }

                // The platform chain check runs first, then the validity dates of the leaf
                // certificate. Any failure, including an empty chain, is rethrown as one generic
                // CertificateException.
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException{
                    try{
                        defaultTrustManager.checkServerTrusted(certs, authType);
                        certs[0].checkValidity();
                    }catch(Exception e){
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                }
            }};

            SSLContext sc = SSLContext.getInstance("SSL");

            sc.init(null, trustManagers, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            // The hostname verifier itself is not changed. It is returned only so the caller can
            // set it as the default again.
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }catch(NoSuchAlgorithmException | KeyStoreException | KeyManagementException e){
            return null;
        }
    }

    /**
     * This private class implements the Http request.
     */
    private class Connect extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params){
            // These indexes match the order used in asyncConnect. method and port are parsed back
            // from their string form.
            int method = Integer.parseInt(params[2]);
            int port = Integer.parseInt(params[4]);

            return syncConnect(params[0], params[1], method, params[3], port);
        }

        @Override
        protected void onPostExecute(String result){
            boolean doNot = false;
            // This runs on the main thread. A reply for a finishing activity is dropped. Without
            // an activity the reply is always delivered, including null on failure.
            if(activity != null){
                doNot = activity.isFinishing();
            }
            // The listener is read only now, so one set after asyncConnect but before completion
            // still gets the reply.
            if(onNetListener != null && doNot == false){
                onNetListener.onNetReplyRecieved(result);
            }
        }
    }
}
