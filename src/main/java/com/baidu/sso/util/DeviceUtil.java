/*
 * Computes a hashed fingerprint of the app's signing public key and caches it in a static field.
 * getSignature reads the package's signatures from PackageManager and hands them, with the APK
 * path, to getSignatureHash. That method first parses the first signature as an X.509 certificate;
 * if this yields no key, it scans the APK as a jar and requires every non-META-INF entry to carry
 * the same certificates. The key bytes are Base64-encoded without line breaks and passed to
 * Digest.hash, and a failure along the way yields an empty string rather than an exception.
 */
package com.baidu.sso.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class DeviceUtil {

    /**
     * Cache shared by all callers; once it is non-empty, getSignature returns it without asking
     * PackageManager again, and any outside assignment changes what later calls return.
     */
    public static String signature;

    public static String getSignature(Context context) {
        try {
            if (!TextUtils.isEmpty(signature)) {
                return signature;
            }
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
            // A failure to read package info returns empty without touching the cache, so the next
            // call tries again.
            if(pi == null) {
                return "";
            }
            // An empty hash is stored here too, but because the check above uses isEmpty it is
            // recomputed on the next call.
            signature = getSignatureHash(pi, pi.applicationInfo.sourceDir);
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
        return signature;
    }

    public static String getSignatureHash(PackageInfo pi, String source) {
        String s;
        PublicKey publicKey;
        // Only the first signature is used; further signers of a multi-signer package are ignored.
        if((pi != null) && (pi.signatures != null) && (pi.signatures.length > 0) && (pi.signatures[0] != null)) {
            publicKey = null;
            try {
                publicKey = extractPublicKey(pi.signatures[0]);
            } catch (Throwable t) {
                CommonUtil.logError(t);
            }
        } else {
            publicKey = null;
        }
        // Reached when there is no signature or certificate parsing threw; the jar scan is the
        // fallback source of the key.
        if(publicKey == null) {
            publicKey = getJarPublicKey(source);
        }
        if(publicKey != null) {
            byte[] publicKeys = publicKey.getEncoded();
            if(publicKeys != null) {
                // Flag 0 is Base64.DEFAULT, which wraps long output into lines; stripping CR and
                // LF gives one continuous string, so the hash does not depend on line wrapping.
                s = Digest.hash(Base64.encodeToString(publicKeys, 0).replace("\n", "").replace("\r", ""));
            } else {
                s = "";
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Returns the certificates the JarFile verified for one entry, or an empty array on any read
     * error; b is only scratch space and its contents are thrown away.
     */
    private static Certificate[] readCertificates(JarFile jarFile, JarEntry je, byte[] b) {
        Certificate[] certificates;
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(jarFile.getInputStream(je));
            // the entry must be read completely before its certificates are available
            do {
            } while (bufferedInputStream.read(b, 0, b.length) != -1);
            if (je != null) {
                certificates = je.getCertificates();
            } else {
                certificates = new Certificate[0];
            }
        } catch (Throwable t) {
            CommonUtil.logError(t);
            certificates = new Certificate[0];
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (Throwable t2) {
                    CommonUtil.logError(t2);
                }
            }
            return certificates;
        }
        try {
            bufferedInputStream.close();
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
        return certificates;
    }

    private static PublicKey extractPublicKey(Signature signature) throws CertificateException {
        ByteArrayInputStream byteArrayInputStream = null;
        PublicKey publicKey;
        try {
            // Signature.toByteArray holds the encoded signing certificate, so it parses as one
            // X.509 certificate; a CertificateException propagates to getSignatureHash, which logs
            // it and falls back to the jar scan.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            byteArrayInputStream = new ByteArrayInputStream(signature.toByteArray());
            publicKey = certificateFactory
                    .generateCertificate(byteArrayInputStream).getPublicKey();

        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Throwable e) {
                    CommonUtil.logError(e);
                }

            }
        }
        return publicKey;
    }

    /**
     * Returns the key of the first certificate that signs every non-directory entry outside
     * META-INF. It returns null when the path is empty, an entry is unsigned, certificate sets
     * differ or the jar can't be read. For example, entries A and B both signed by certificate C
     * give C's key, while A signed and B unsigned give null.
     */
    private static PublicKey getJarPublicKey(String source) {
        Throwable error;
        PublicKey publicKey = null;
        try {
            if(TextUtils.isEmpty(source)) {
                return null;
            } else {
                JarFile jarFile = null;
                PublicKey result;
                try {
                    byte[] buffer = new byte[8192];
                    Certificate[] signerCerts = null;
                    jarFile = new JarFile(source);
                    Enumeration enumeration = jarFile.entries();

                    while(enumeration.hasMoreElements()) {
                        JarEntry entry = (JarEntry)enumeration.nextElement();
                        if(!entry.isDirectory()) {
                            String name = entry.getName();
                            // META-INF holds the signature files themselves, which are not signed
                            // like other entries, so they are skipped.
                            if(!name.startsWith("META-INF/")) {
                                Certificate[] certs = readCertificates(jarFile, entry, buffer);
                                if(certs == null || certs.length <= 0) {
                                    if(jarFile != null) {
                                        try {
                                            jarFile.close();
                                        } catch (Throwable closeError) {
                                            CommonUtil.logError(closeError);
                                        }
                                    }

                                    return null;
                                }

                                if(signerCerts != null) {
                                    // every entry must be signed by the same set of certificates
                                    for(int i = 0; i < signerCerts.length; ++i) {
                                        boolean equals = false;

                                        for(int j = 0; j < certs.length; ++j) {
                                            if(signerCerts[i] != null && signerCerts[i].equals(certs[j])) {
                                                equals = true;
                                                break;
                                            }
                                        }

                                        // Each earlier certificate must be found in this entry and
                                        // the counts must match, so an entry with an extra signer
                                        // also fails; the first mismatch ends the scan with null.
                                        if(!equals || signerCerts.length != certs.length) {
                                            jarFile.close();
                                            return null;
                                        }
                                    }
                                } else {
                                    // The first signed entry sets the reference set that every
                                    // later entry is compared with.
                                    signerCerts = certs;
                                }
                            }
                        }
                    }

                    jarFile.close();
                    if(signerCerts != null && signerCerts.length > 0) {
                        // When several signers agree, only the first certificate's key is used.
                        return signerCerts[0].getPublicKey();
                    }

                    result = null;
                } catch (Throwable readError) {
                    error = readError;
                    try {
                        CommonUtil.logError(error);
                        if(jarFile != null) {
                            try {
                                jarFile.close();
                            } catch (Throwable closeError) {
                                CommonUtil.logError(closeError);
                            }
                        }

                        // Read or close errors are logged and turned into null, which makes
                        // getSignatureHash return an empty hash.
                        return null;
                    } finally {
                        if(jarFile != null) {
                            try {
                                jarFile.close();
                            } catch (Throwable closeError) {
                                CommonUtil.logError(closeError);
                            }
                        }

                    }
                }

                return result;
            }
        } catch (Throwable outerError) {
            error = outerError;
        }

        // Reached only from the outer catch; publicKey is still null here, so the method logs and
        // returns null.
        CommonUtil.logError(error);
        return publicKey;
    }


}
