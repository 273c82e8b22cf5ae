/*
 * Replaces the process-wide HttpsURLConnection defaults with two things: an SSL socket factory
 * whose trust manager delegates to the platform's default X509 trust manager, and a hostname
 * verifier that forwards to the verifier that was the default before the call. installDefaults
 * must run before the connections that should use these defaults are created, since each
 * HttpsURLConnection takes the defaults current at its creation.
 */
package heartbeat;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SslUtils {

    static void installDefaults() throws Exception {
        // Captured before setDefaultHostnameVerifier below, so the wrapper calls the earlier
        // verifier; reading the default inside verify would find the wrapper itself and recurse.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hv = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        };
        // Installed first, so if building the trust manager throws, the hostname verifier stays
        // unchanged and the exception reaches the caller.
        installPlatformTrustManager();
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }

    private static void installPlatformTrustManager() throws Exception {
        // Trust manager that validates certificate chains against the platform trust store
        TrustManager[] trustManagers = new TrustManager[]{new PlatformTrustManager()};
        SSLContext sc = SSLContext.getInstance("SSL");
        // Null key managers mean no client certificate is offered; a null SecureRandom means the
        // provider's default randomness is used.
        sc.init(null, trustManagers, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    static class PlatformTrustManager implements TrustManager, X509TrustManager {

        private final X509TrustManager delegate;

        /**
         * Initialising the factory with a null KeyStore loads the system's default trusted CAs.
         * The first X509TrustManager returned is used, and a KeyStoreException is thrown if there
         * is none.
         */
        public PlatformTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
