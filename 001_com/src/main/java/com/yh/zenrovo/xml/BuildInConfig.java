/*
 * Maps the Buildin XML element through JAXB field access. The digest method, signature method,
 * certificate path and StandardESL values are read as attributes. The PKCS#12 location is instead
 * a nested P12FileLoc child element bound to Pkcs12Location.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "Buildin")
public class BuildInConfig implements Serializable {

    @XmlAttribute(name = "DigestMethod")
    private String digestMethod;// 摘要算法

    /**
     * The XML attribute is named SignaturMethod, so input documents must use exactly that spelling
     * for this field to bind.
     */
    @XmlAttribute(name = "SignaturMethod")
    private String signatureMethod;// 签名算法

    /**
     * Unlike the other settings this is an element rather than an attribute, so it is read from a
     * child tag.
     */
    @XmlElement(name = "P12FileLoc")
    private Pkcs12Location p12FileLoc;// 证书路径类

    @XmlAttribute(name = "CerFileLoc")
    private String cerFileLoc;// 证书路径

    @XmlAttribute(name = "StandardESL")
    private String standardEsl;

    @Override
    public String toString() {
        return "Buildin(DigestMethod=" + getDigestMethod() + ", SignaturMethod=" + getSignatureMethod()
                + ", P12FileLoc=" + getP12FileLoc() + ", CerFileLoc=" + getCerFileLoc()
                + ", StandardESL=" + getStandardEsl() + ")";
    }

}
