/*
 * Sets up the Universal Image Loader singleton and opens HTTP(S) connections for image downloads,
 * including a direct download of a thumbnail into a file. setUpImageLoader sizes the memory cache
 * from the device memory class, picks a disk cache directory and installs display options cloned
 * from DEFAULT_DISPLAY_OPTIONS. Each createConnection call rebuilds an SSL context and installs
 * it, with a hostname verifier, as the process-wide HttpsURLConnection defaults before opening the
 * connection. That context carries a key store holding a certificate from app assets, and its
 * server check needs both the system trust managers and a subject-name match. Because those
 * defaults are global, later HttpsURLConnections that set no factory of their own use them too.
 */
package com.qihoo360.homecamera.mobile.utils.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.config.Const;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;

public class ImageLoaderHelper {

    // Platform verifier, captured before the custom one is installed as default
    private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Delegates to the platform verifier captured above. createConnection installs this object as
     * the global default, so asking for the current default at verify time would return this same
     * object and make it call itself.
     */
    static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(String urlHostName, SSLSession session) {
            return defaultHostnameVerifier.verify(urlHostName, session);
        }
    };

    /**
     * RGB_565 keeps 2 bytes per pixel. IN_SAMPLE_POWER_OF_2 halves while the result stays at least
     * the target size, so a 2000 px image shown in a 500 px view decodes at 1/4. setUpImageLoader
     * clones these options as the loader-wide default.
     */
    public static final DisplayImageOptions DEFAULT_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .cacheOnDisc(true) //
            .delayBeforeLoading(80) //
            .cacheInMemory(true) //
            .considerExifParams(true) //
            .bitmapConfig(Bitmap.Config.RGB_565) //
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //
            .build();

    /**
     * Same as the remote defaults except EXACTLY, which scales to the target size instead of
     * stopping at a power-of-two step.
     */
    public static final DisplayImageOptions DEFAULT_LOCAL_VIDEO_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .cacheOnDisc(true) //
            .delayBeforeLoading(80) //
            .cacheInMemory(true) //
            .considerExifParams(true) //
            .bitmapConfig(Bitmap.Config.RGB_565) //
            .imageScaleType(ImageScaleType.EXACTLY) //
            .build();

    /**
     * Settings match the local video options. A separate constant lets callers choose per kind of
     * content.
     */
    public static final DisplayImageOptions DEFAULT_LOCAL_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .cacheOnDisc(true) //
            .delayBeforeLoading(80) //
            .cacheInMemory(true) //
            .considerExifParams(true) //
            .bitmapConfig(Bitmap.Config.RGB_565) //
            .imageScaleType(ImageScaleType.EXACTLY) //
            .build();

    /**
     * Uses String.hashCode in decimal, so names may be negative (such as "-12345"), and two
     * different URLs can map to the same name. Null is rejected with an explicit RuntimeException.
     */
    public static final String generateImageName(String url) {
        if (url == null) {
            throw new RuntimeException("url is null");
        }
        return Integer.toString(url.hashCode());
    }


    private static void trustAllHttpsCertificates() throws Exception {
        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager tm = new miTM();
        trustAllCerts[0] = tm;
        SSLContext sc = SSLContext.getInstance("SSL");

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        KeyStore keystore = getNewkeyKeystore();
        keystore.load(null, null);
        keyManagerFactory.init(keystore, null);
        KeyManager[] keyManagers=keyManagerFactory.getKeyManagers();

        // System trust managers, used to validate the server chain before the subject check
        final TrustManagerFactory systemTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore selects the platform's default CA set for the chain check below.
        systemTrustFactory.init((KeyStore) null);
        final TrustManager[] systemTrustManagers = systemTrustFactory.getTrustManagers();

        // This is the only trust manager given to the context, so every HTTPS handshake through
        // the installed factory runs checkServerTrusted below.
        sc.init(keyManagers,new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] cert, String str) throws CertificateException {
                // Rejects an empty chain or auth type. Every system X509 manager must then accept
                // the chain, and finally at least one certificate's subject must match. Otherwise
                // the handshake fails.
                try {
                    if (cert == null || cert.length == 0)
                        throw new CertificateException("连接认证失败！");
                    if (str == null || str.length() == 0)
                        throw new CertificateException("连接认证失败！");

                    for (TrustManager systemTrustManager : systemTrustManagers) {
                        if (systemTrustManager instanceof X509TrustManager) {
                            ((X509TrustManager) systemTrustManager).checkServerTrusted(cert, str);
                        }
                    }

                    boolean br = false;

                    for (X509Certificate c : cert) {
                        Principal sub = c.getSubjectDN();
                        // This is a substring test on the full subject DN string of any
                        // certificate in the chain, including intermediates, not only the leaf.
                        if (sub != null && StringUtils.contains(sub.getName(), "vendor.example")) {
                            return;
                        }
                    }
                    if (!br)
                        throw new CertificateException("连接认证失败！");
                } catch (CertificateException e) {
                    // Any failure, including one from a system trust manager, is rethrown with the
                    // same uniform message.
                    throw new CertificateException("连接认证失败！");
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                // An empty array, not null, so callers iterating the accepted issuers get no
                // entries.
                return new X509Certificate[0];
            }

        }},null);

        // Replaces the JVM-wide default socket factory on every call, so the newest context
        // applies to all later default HTTPS connections.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc
                .getSocketFactory());

    }

    /**
     * Parses one X.509 certificate from an app asset and stores it in a new default-type key store
     * under the alias "ca". The caller then hands it to a KeyManagerFactory.
     */
    static KeyStore getNewkeyKeystore() throws CertificateException, KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, IOException {
         // Load the certificate from the assets
        InputStream in = Utils.getContext().getAssets().open("wildcard.jia.360.cn_bundle.crt");
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // A key store must be loaded before setCertificateEntry, or it throws KeyStoreException.
        // Loading with null creates an empty one.
        keyStore.load(null, null);
     try {
         CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
         Certificate caCert = cerFactory.generateCertificate(in);

         // The validity-date check runs only when Const.HTTP_FLAG is false.
         if(!Const.HTTP_FLAG) {
             verifyCertificate(new Date(), caCert);
         }
         keyStore.setCertificateEntry("ca", caCert);
     }finally {
         in.close();
     }
        return keyStore;

    }

    /**
     * Returns true when the certificate is valid at the given date. Any exception, including a
     * ClassCastException for a non-X.509 certificate, yields false instead of propagating.
     */
    private static boolean verifyCertificate(Date date, Certificate certificate)
            throws CertificateException {
        boolean verify = false;
        try {
            X509Certificate x509Certificate = (X509Certificate) certificate;
            x509Certificate.checkValidity(date);
            verify = true;
        } catch (Exception ex) {
            verify = false;
        }
        return verify;
    }

    public static class miTM implements TrustManager, X509TrustManager {
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public boolean isServerTrusted(X509Certificate[] certs) {
            return true;
        }

        public boolean isClientTrusted(X509Certificate[] certs) {
            return true;
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
        }
    }


    /**
     * Order matters here: the TLS defaults and hostname verifier are installed before
     * openConnection, so the new connection picks them up. A failure while building the TLS setup
     * is only printed, and the connection then uses whatever default factory was installed before.
     */
    public static final HttpURLConnection createConnection(String url, String cookies, int connectTimeout, int readTimeout) throws IOException {
        try {
            trustAllHttpsCertificates();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

        // The allowed set keeps URL structure characters and '%', so existing escapes are not
        // encoded twice. For example, "a b.jpg" becomes "a%20b.jpg", and non-ASCII text becomes
        // UTF-8 percent escapes.
        String newurl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        URL urll = new URL(newurl);
        HttpURLConnection conn = (HttpURLConnection) urll.openConnection();

        conn.setRequestProperty("Cookie", cookies);

        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setDoInput(true);
        // Connecting here makes network errors surface from this method as IOException. The caller
        // owns the returned connection and must read from it and disconnect it.
        conn.connect();
        return conn;
    }

    /**
     * Downloads only when overWrite is set or the file is missing or empty. Errors are printed,
     * and a partly written file is deleted so that later calls download it again.
     */
    public static void downloadThumbToFile(String uri, final File f, final Context context, boolean overWrite) {
        // An existing non-empty file is kept unless overWrite is set, so repeated calls avoid
        // refetching.
        if (overWrite || !f.exists() || f.length() == 0) {
            InputStream streamIn = null;
            FileOutputStream streamOut = null;
            try {
                CameraLoggedInUserImageDownloader imgLoader = new CameraLoggedInUserImageDownloader(context);
                streamIn = imgLoader.getStream(uri, null);

                // A file with no parent directory makes getParentFile null. The resulting
                // exception is caught below before any output is opened, so nothing is deleted.
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                // Has no effect when the file exists. The FileOutputStream below truncates it
                // anyway.
                f.createNewFile();
                streamOut = new FileOutputStream(f);
                byte[] buffer = new byte[4096];
                int ch;
                // Copies in 4 KB chunks until read returns -1 at end of stream.
                while ((ch = streamIn.read(buffer)) != -1) {
                    streamOut.write(buffer, 0, ch);
                }
                streamOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // The file is deleted only if it was opened for writing. A failure earlier, such
                // as in getStream, leaves an existing file in place, so with overWrite an old file
                // survives a failed fetch.
                if (streamOut != null) {
                    f.delete();
                }
            } finally {
                // Each stream is closed in its own try, so a failure closing one still closes the
                // other.
                try {
                    if (streamOut != null) {
                        streamOut.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (streamIn != null) {
                        streamIn.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void setUpImageLoader(Context context, File discCacheDir, BitmapDisplayer displayer,
                                        FileNameGenerator filenameGenerator, ImageDownloader imgDownloader) {
        if (discCacheDir == null) {
            // The package name with dots replaced names the folder, so "com.example.app" becomes
            // "com_example_app" in external storage.
            discCacheDir = new File(Environment.getExternalStorageDirectory().getPath(),
                    context.getPackageName().replace('.', '_'));
        }

        if (!discCacheDir.exists() || !discCacheDir.isDirectory()) {
            // mkdir creates only the last path level, so the parent must already exist.
            discCacheDir.mkdir();
        }

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = mActivityManager.getMemoryClass();
        final int inMemoryCacheSize;
        // Maps the per-app heap class in MB to a cache size. For example, 96 MB falls in the 64
        // tier and gets 5 MB, while 48 MB gets 1 MB.
        if (memClass >= 128) {
            inMemoryCacheSize = 10 * 1024 * 1024;//10M
        } else if (memClass >= 64) {
            inMemoryCacheSize = 5 * 1024 * 1024;
        } else {
            inMemoryCacheSize = 1024 * 1024;
        }
        // Publishes the chosen size in SysConfig so other code can read the same limit.
        SysConfig.limitCacheSize = inMemoryCacheSize;
        CLog.i(context.getApplicationInfo().packageName, "Using in memory cache with size of " + inMemoryCacheSize);

        // Starts from the remote defaults and replaces only the displayer, and only when one is
        // given.
        DisplayImageOptions.Builder optionsBldr = new DisplayImageOptions.Builder().cloneFrom(DEFAULT_DISPLAY_OPTIONS);
        if (displayer != null) {
            optionsBldr = optionsBldr.displayer(displayer);
        }

        DisplayImageOptions options = optionsBldr.build();

        // Three loader threads run just below normal priority in FIFO order. Only one decoded size
        // per URI is kept in memory. A null downloader or name generator falls back to
        // BaseImageDownloader or HashCodeFileNameGenerator.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
                .imageDownloader(imgDownloader == null ? new BaseImageDownloader(context) : imgDownloader)
                .defaultDisplayImageOptions(options).memoryCache(new FIFOLimitedMemoryCacheShortUri(inMemoryCacheSize))
                .tasksProcessingOrder(QueueProcessingType.FIFO).discCacheSize(100 * 1024 * 1024).discCache(
                        new UnlimitedDiskCache(discCacheDir, null,
                                filenameGenerator == null ? new HashCodeFileNameGenerator() : filenameGenerator));
        // ImageLoader is a singleton. Call this before displaying images; a second init keeps the
        // first configuration unless destroy() is called first.
        ImageLoader.getInstance().init(config.build());
    }

}
