/*
 * Parses X.509 certificates and checks signatures through the BouncyCastle provider, so SM2
 * certificates and SM3withSM2 signatures can be handled. The static block runs before either
 * method and makes sure a provider is available. Parsing reports failure by throwing, while
 * verification reports failure by returning false.
 */
package com.yh.zenrovo.common.util;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 证书读取与验签（BouncyCastle，支持SM2证书）
 */
public class CertUtil {

    private static final Provider BC;

    static {
        // An already registered provider is reused so only one instance exists under that name.
        // addProvider appends a new one at the lowest priority, and each getInstance passes BC
        // explicitly, so provider order does not matter.
        Provider p = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (p == null) {
            p = new BouncyCastleProvider();
            Security.addProvider(p);
        }
        BC = p;
    }

    /**
     * DER编码的X.509证书
     */
    public static X509Certificate toCertificate(byte[] der) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", BC);
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            // Any parse failure, including malformed or truncated DER, becomes an unchecked
            // IllegalArgumentException that keeps the cause.
            throw new IllegalArgumentException("证书解析失败", e);
        }
    }

    /**
     * 用证书公钥验证签名，算法取证书的签名算法（如SM3withSM2）
     */
    public static boolean verify(byte[] data, byte[] sig, X509Certificate cert) {
        try {
            Signature signature = Signature.getInstance(cert.getSigAlgName(), BC);
            signature.initVerify(cert.getPublicKey());
            signature.update(data);
            return signature.verify(sig);
        } catch (Exception e) {
            // Every failure returns false: an unknown algorithm name, an unusable key or a
            // malformed signature. A caller therefore cannot tell an error apart from a signature
            // that does not match.
            return false;
        }
    }
}
