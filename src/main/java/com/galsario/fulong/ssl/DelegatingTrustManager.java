/*
 * An X509TrustManager that checks server chains first with a primary trust manager and, if it
 * rejects them, with a fallback one; it throws only when both reject. The constructor takes the
 * first X509TrustManager from each factory. Client checks and the accepted issuers come from the
 * primary alone. An optional callback sees every server chain before any check, so a caller can
 * keep the certificates even when validation then fails.
 */
package com.galsario.fulong.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelegatingTrustManager
implements X509TrustManager {
    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");
   private X509TrustManager primary;
   private X509TrustManager fallback;
   private ServerCertCallback callback;

   /**
    * Receives the presented chain on each server check, before trust is decided.
    */
   public interface ServerCertCallback {
       public void onServerCertificate(X509Certificate[] certificates, String authType);
   }

   public void setCallback(ServerCertCallback callback) {
       this.callback = callback;
   }

   public DelegatingTrustManager(final TrustManagerFactory primaryTmf, final TrustManagerFactory fallbackTmf) {
      // Find primary X509TrustManager
      for (TrustManager tm : primaryTmf.getTrustManagers()) {
         if (tm instanceof X509TrustManager) {
             primary = (X509TrustManager) tm;
            break;
         }
      }
      // Find fallback X509TrustManager
      for (TrustManager tm : fallbackTmf.getTrustManagers()) {
         if (tm instanceof X509TrustManager) {
            fallback = (X509TrustManager) tm;
            break;
         }
      }
      // Java evaluates assert only when assertions are enabled, so normally this line checks
      // nothing.
      assert (primary != null);
   }

   @Override
   public void checkClientTrusted(final X509Certificate[] chain, String authType)
         throws CertificateException {
       primary.checkClientTrusted(chain, authType);
   }

   @Override
   public void checkServerTrusted(final X509Certificate[] chain, String authType)
         throws CertificateException {
       // The callback runs before validation, so it also sees chains that both trust managers
       // later reject.
       if (callback != null) {
           callback.onServerCertificate(chain, authType); // Notice the certificate chain
       }
       try {
           primary.checkServerTrusted(chain, authType);
           return;
       }
       catch (CertificateException e) {
           try {
               fallback.checkServerTrusted(chain, authType);
               return;
           } catch (CertificateException ce) {
               logger.error("TrustManager throws CertificateException\n", ce);
               throw ce;
           }
       }
   }

   @Override
   public X509Certificate[] getAcceptedIssuers() {
       return primary.getAcceptedIssuers();
   }
}
