/*
 * Builds plain and TLS client sockets for the driver, with concrete subclasses supplying
 * createCustomSocket. The TLS path picks one of three trust policies from the fingerprint and
 * validateServer arguments: accept any chain, pin the leaf certificate by its SHA-256 fingerprint,
 * or check against the platform's default trust store plus host name. During a handshake the trust
 * managers record the server's fingerprint in serverFingerprint, and TestConnection reads it
 * afterwards. So that field holds a value only after at least one handshake has reached
 * certificate checking on this factory.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * A single factory instance keeps serverFingerprint across calls, so the value read in an error
 * message comes from the most recent handshake that reached certificate checking.
 */
public abstract class EXASocketFactory extends SocketFactory
{
   /**
    * A fingerprint equal to this word, in any letter case, switches off both pinning and
    * validation in both createSSLSocket overloads.
    */
   private final String disableTLSChecksKeyword = "NOCERTCHECK";
   /**
    * Uppercase hex SHA-256 of the server's leaf certificate, written by the pinning and
    * default-validation trust managers and read by TestConnection.
    */
   private String serverFingerprint = null;

    public abstract Socket createCustomSocket(InetAddress host, int port, int connectTimeout) throws IOException;

    /**
     * Layers TLS over an already connected socket, with autoClose true so closing the TLS socket
     * also closes the one given. No protocol list is set and no handshake is started here, so the
     * handshake happens on the first read or write.
     */
    public Socket createSSLSocket(Socket socket, Properties props, String host, int port, String TLSProtocol, String fingerprint, boolean validateServer) throws IOException
    {
        try{
            if(fingerprint != null){
                // Example: "nocertcheck" uppercases to "NOCERTCHECK", so fingerprint becomes null
                // and validateServer false, which selects the accept-any trust manager in
                // TrustManagerCallback.
                if(disableTLSChecksKeyword.toUpperCase().equals(fingerprint.toUpperCase())){
                    fingerprint = null;
                    validateServer = false;
                }
            }
            SSLContext context = SSLContext.getInstance(TLSProtocol);
            // Default key managers and a default SecureRandom are used, so the client presents no
            // certificate of its own.
            context.init(null, TrustManagerCallback(fingerprint, validateServer), null);
            SSLSocketFactory sf = context.getSocketFactory();
            SSLSocket sslSocket = (SSLSocket)sf.createSocket(socket, host, port, true);
            SSLParameters sslParameters = new SSLParameters();
            // Host name checking is applied only with default-store validation; with a pinned
            // fingerprint the hash match alone decides trust.
            if(validateServer && fingerprint == null)
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
            return sslSocket;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new IOException(e.getMessage());            
        }
    }
    
    /**
     * Opens a new TLS connection restricted to the single protocol named by TLSProtocolParameter.
     * When validation runs against the default store, it also runs the handshake at once so that a
     * failure produces a descriptive error.
     */
    public Socket createSSLSocket(Properties props, InetAddress inetaddress, int port, String TLSProtocol, String TLSProtocolParameter, String fingerprint, boolean validateServer, int connectTimeout) throws IOException
    {
        try{
            if(fingerprint != null){
                if(disableTLSChecksKeyword.toUpperCase().equals(fingerprint.toUpperCase())){
                    fingerprint = null;
                    validateServer = false;
                }
            }
            SSLContext context = SSLContext.getInstance(TLSProtocol);
            context.init(null, TrustManagerCallback(fingerprint, validateServer), null);
            SSLSocketFactory sf = context.getSocketFactory();
            // The socket is created unconnected so that the parameters can be applied before
            // connect and the timeout can be passed to connect.
            SSLSocket sslSocket = (SSLSocket)sf.createSocket();
            SSLParameters sslParameters = new SSLParameters();
            sslParameters.setProtocols(new String[]{TLSProtocolParameter});
            if(validateServer && fingerprint == null)
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParameters);
            // As with Socket.connect, a timeout of 0 waits with no limit.
            sslSocket.connect(new InetSocketAddress(inetaddress, port), connectTimeout);
            // In the fingerprint and accept-any cases the handshake is left to the first I/O, and
            // a mismatch then appears there as a CertificateException from the trust manager.
            if(validateServer && fingerprint == null)
                TestConnection(sslSocket, props, inetaddress.getHostName());
            return sslSocket;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * A timeout of 0 means no limit, and a negative value is rejected before any socket is opened.
     */
    public Socket createSocket(InetAddress inetaddress, int port, int connectTimeout) throws IOException
    {
        if (connectTimeout < 0) {
            throw new IllegalArgumentException("createSocket: connect timeout cannot be negative: " + connectTimeout);
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(inetaddress, port), connectTimeout);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return createSocket(InetAddress.getByName(host), port, 0);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException
    {
        throw new NotImplementedException();
    }

    @Override
    public Socket createSocket(InetAddress inetaddress, int port) throws IOException
    {
        return createSocket(inetaddress, port, 0);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        throw new NotImplementedException();
    }
    
    /**
     * Hashes the DER encoding of the certificate. The 32 digest bytes become 64 hex digits, each
     * byte padded to two, for example 0x0A to "a" to "0a", and the whole string is uppercased to
     * "0A...".
     */
    private String CertificateToHash(X509Certificate cert) throws IOException{
        String result = "";
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] arrByte = sha256.digest(cert.getEncoded() );

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arrByte.length; ++i){
                String byteVal = Integer.toHexString(0xFF & arrByte[i]);
                if (byteVal.length() == 1){
                    sb.append('0');
                }
                sb.append(byteVal);
            }
            result = sb.toString();
            return result.toUpperCase();
        } catch (NoSuchAlgorithmException | CertificateEncodingException ex) {
            throw new IOException("[ERROR] Fingerprint could not be obtained from the certificate.");
        }
    }
    
    /**
     * Forces the handshake and turns any failure into an IOException. When a fingerprint was
     * captured, the message suggests a connection string with that fingerprint added after the
     * host.
     */
    private void TestConnection(SSLSocket sslSocket, Properties props, String hostName) throws IOException{
        try {
            sslSocket.startHandshake();
        } catch(Exception e) {
            String error_msg;
            // serverFingerprint is non-null here when certificate checking ran and the chain was
            // not empty, which covers a failed default-store check.
            if(serverFingerprint != null){
                String errorMessageDot = "";
                if(!e.getLocalizedMessage().endsWith("."))
                    errorMessageDot = ".";
                String urlWithFPString = null;
                if(props != null){
                    // Example: "jdbc:exa:host1:8563;schema=s" is cut at ';' to
                    // "jdbc:exa:host1:8563" and then stripped to "host1:8563".
                    String exaUrl = props.getProperty("url");
                    if(exaUrl.contains(";"))
                        exaUrl = exaUrl.split(";")[0];
                    if(exaUrl.contains("jdbc:exa:"))
                        exaUrl = exaUrl.substring("jdbc:exa:".length());
                    //We have to find next : or , but after that whether it's IPv4 / IPv6 address or host name
                    int nextColonOrComma = exaUrl.length();
                    // Finds the first ',' or ':' so the fingerprint can be inserted after the
                    // first host name: "host1:8563" splits at index 5 into "host1/FP:8563".
                    for(int i = 0;i<exaUrl.length();i++){
                        if(exaUrl.charAt(i) == ',' || exaUrl.charAt(i) == ':'){
                            nextColonOrComma = i;
                            break;
                        }
                    }
                    // With no port or further host, the fingerprint is simply appended, so "host1"
                    // becomes "host1/FP".
                    if(nextColonOrComma == exaUrl.length()){
                        urlWithFPString = exaUrl.substring(0,nextColonOrComma)+"/"+ serverFingerprint;
                    } else {
                        urlWithFPString = exaUrl.substring(0,nextColonOrComma)+"/"+ serverFingerprint+exaUrl.substring(nextColonOrComma);
                    }
                }
                    
                if(urlWithFPString != null)
                    error_msg = "TLS connection to host ("+hostName+") failed: " + e.getLocalizedMessage() +errorMessageDot+ " If you trust the server, you can include the fingerprint in the connection string: " + urlWithFPString+". ";                    
                else
                    error_msg = "TLS connection to host ("+hostName+") failed: " + e.getLocalizedMessage() +errorMessageDot;
            }
            else{
                error_msg = "TLS connection to host ("+hostName+") failed: " + e.getLocalizedMessage();
            }
            throw new IOException(error_msg);
        }
       return;
        
    }
    
    /**
     * Returns a one-element array whose trust manager follows the chosen policy. Client checks are
     * empty in every branch, and getAcceptedIssuers returns an empty array.
     */
    private TrustManager[] TrustManagerCallback(String fingerprint, boolean validateServer) 
    {
        TrustManager[] trustManager = null;
        // With neither a fingerprint nor validation requested, server chains are accepted without
        // inspection.
        if((fingerprint == null) && (!validateServer)) {
            trustManager = new TrustManager[] { new X509TrustManager() {

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType){ }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType){ }
            } };
        }
        else if(fingerprint != null){
            
            // Pinning compares only chain[0], the leaf, and ignores letter case, so a lowercase
            // fingerprint in the URL still matches the uppercase hash.
            trustManager = new TrustManager[] { new X509TrustManager() {

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType){ }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException{
                    if(chain.length > 0){
                        try {
                            // The hash is stored before the comparison, so the mismatch message
                            // and TestConnection can both report the server's actual fingerprint.
                            serverFingerprint = CertificateToHash(chain[0]);
                        } catch (IOException ex) {
                            throw new CertificateException(ex.getMessage());
                        }
                        boolean found = (fingerprint.compareToIgnoreCase(serverFingerprint) == 0);
                        if(!found)
                        {
                            throw new CertificateException("[ERROR] Fingerprint did not match. The fingerprint provided: " + fingerprint.toUpperCase() + ". Server's certificate fingerprint: " + serverFingerprint.toUpperCase() + ". ");
                        }
                    }
                    else
                        throw new CertificateException("[ERROR] Certificate was not received from the server.");
                }
            } };
        }
        else{
            
            // Default validation still records the fingerprint first, which lets TestConnection
            // offer it when the store check fails.
            trustManager = new TrustManager[] { new X509TrustManager() {

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType){ }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException{
                    if(chain.length > 0){
                        try {
                            serverFingerprint = CertificateToHash(chain[0]);
                            // Initialising with a null KeyStore makes the factory use the
                            // platform's default trust material.
                            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                            tmf.init((KeyStore) null);
                            TrustManager[] tmRealTrustManagers = tmf.getTrustManagers();
                            // Only the first manager returned is used, and any failure, including
                            // a cast failure, is rethrown as CertificateException with the
                            // original message.
                            X509TrustManager realTrustManager = (X509TrustManager) tmRealTrustManagers[0];
                            realTrustManager.checkServerTrusted(chain, authType);
                        } catch (Exception ex) {
                            throw new CertificateException(ex.getMessage());
                        }
                    }
                    else
                        throw new CertificateException("[ERROR] Certificate was not received from the server.");
                }
            } };
        }
        return trustManager;
    }
}
