/*
 * Request-scoped Spring service that signs, seals, checks, reports on and removes signatures in an
 * OFD package held as a path-to-bytes map by BaseDocHandler. processRequest loads certificate
 * content into SignHelper and calls addSignatureEntry, which writes a Signature.xml listing
 * digests of the document's parts, a SignedValue.dat, an optional Seal.esl with a stamp
 * annotation, and an updated Signatures.xml. dispatch takes an operation name and either verifies
 * a signature or seal, lists provider details, or removes entries; results go through
 * setCheckResult or setInfoResult, and the part map is returned. Signature list paths are
 * normalised by resolvePath against the document root's Signs directory.
 */
package com.yh.zenrovo.engine.service.merge;

import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.OFD;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.References;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Signature;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Signatures;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.StampAnnot;
import com.yh.zenrovo.engine.service.merge.sign.SignHelper;
import com.yh.zenrovo.xml.SealElement;
import com.yh.zenrovo.xml.SignOptions;
import com.yh.zenrovo.xml.StampPosition;
import com.yh.zenrovo.xml.SignRequest;
import com.yh.zenrovo.xml.SignatureElement;
import com.yh.zenrovo.common.util.CertUtil;
import com.yh.zenrovo.common.util.CodecUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("request")
public class SignatureHandler extends BaseDocHandler {
	
	/**
	 * Holds the loaded seal data and the signing and digest operations; loadSealData must be
	 * called before addSignatureEntry.
	 */
	private SignHelper signHelper=new SignHelper();
	
	/**
	 * A fresh SignHelper is created per call; an unknown name leaves every part unchanged and
	 * still returns the map. Removal always works on document 0.
	 */
	public Map<String, byte[]> dispatch(String method) {
		signHelper=new SignHelper();
		switch (method) {
			case "checkSignature":
				verifySignatureValue();break;
			case "checkSeal":
				verifySeal();break;
			case "getSignature":
				getSignatureInfos();break;
			case "getSeal":
				getSealInfos();break;
			case "removeSeal":
				removeSeal(0);break;
			default:
				break;
		}
		
		return get();
	}
	
	/**
	 * When both elements are present the signature entry is added before the seal entry, and the
	 * second re-reads Signatures.xml, so it sees the first.
	 */
	public Map<String, byte[]> processRequest(SignRequest signRequest) {
		if(null!=signRequest.getSignatureElement())
			applySignature(signRequest.getSignatureElement(),signRequest);
		if(null!=signRequest.getSealElement())
			applyEleSeal(signRequest.getSealElement(),signRequest);
		return get();
	}
	
	//删除印章
	private void removeSeal(int docIndex){
		SignOptions options=RequestHolder.current().getSignOptions();
		//如果删除签名则一起删除签名值和签名
		if(null!=options&&(options.isRemoveSeal()||options.isRemoveSignature())){
			String signatureslocStr= getOfd().getDocBody().get(docIndex).getSignatures();
			signatureslocStr=checkLoc(signatureslocStr);//验证文件
			Signatures signatureslocEntity=null;
			if(StringUtils.isNotBlank(signatureslocStr)){
				signatureslocEntity=readDocPart(signatureslocStr, Signatures.class,docIndex);
				if(null!=signatureslocEntity&&null!=signatureslocEntity.getSignature()&&signatureslocEntity.getSignature().size()>0){
					List<Signatures.Signature> signaturelocList=signatureslocEntity.getSignature();
					List<Signatures.Signature> removelist=new ArrayList<>();
					for(Signatures.Signature signatureRef:signaturelocList){
						String signatureLocStr = resolveLoc(signatureRef.getBaseLoc(), signatureslocStr);
						Signature signatureEntity = readDocPart(signatureLocStr, Signature.class,docIndex);
						String valueLocStr = resolveLoc(signatureEntity.getSignedValue(), signatureLocStr);
						Signature.SignedInfo.Seal seal= signatureEntity.getSignedInfo().getSeal();
						String sealLocStr=null;
						if(null!=seal)
							sealLocStr=resolveLoc(seal.getBaseLoc(), signatureLocStr);
						if(options.isRemoveSignature()){
							removelist.add(signatureRef);
							removeFile(valueLocStr);
							if(null!=sealLocStr)
								removeFile(sealLocStr);
							removeFile(signatureLocStr);
						}
						else if(options.isRemoveSeal())
						{
							if(null!=seal)
								removeFile(sealLocStr);
							signatureEntity.getSignedInfo().setSeal(null);
							List<StampAnnot> stampAnnots=signatureEntity.getSignedInfo().getStampAnnot();
							if(null!=stampAnnots)
								stampAnnots.clear();
							writeDocPart(signatureLocStr, signatureEntity,docIndex);
						}
					}
					// Entries are collected and removed after the loop, because removing inside a
					// for-each over the same list would throw ConcurrentModificationException.
					signaturelocList.removeAll(removelist);
					// With no entries left, Signatures.xml is deleted and the DocBody reference is
					// cleared and saved to OFD.xml.
					if(signatureslocEntity.getSignature().size()<1){
						removeFile(signatureslocStr);
						getOfd().getDocBody().get(docIndex).setSignatures(null);
						saveOfd(getOfd());
					}
					else
						writeDocPart(signatureslocStr, signatureslocEntity,docIndex);
				}

			}

		}

	}

	/**
	 * The "eleSeal" type makes addSignatureEntry also write Seal.esl and a stamp annotation.
	 */
	private void applyEleSeal(SealElement sealElement, SignRequest signRequest) {
		if (sealElement!= null && sealElement.getSealConfig() != null && sealElement.getSealConfig().getCertificate() != null) {
			if (sealElement.getSealConfig().getCertificate().getContent() != null) {
				String sealData =sealElement.getSealConfig().getCertificate().getContent();
				signHelper.loadSealData(sealData);
				String signType="eleSeal";
				this.addSignatureEntry(signType, signRequest);
			}
		}
	}

	/**
	 * The same certificate content path feeds loadSealData, but the "signature" type adds no stamp
	 * or seal file.
	 */
	private void applySignature(SignatureElement signatureElement, SignRequest signRequest) {
		if (signatureElement != null && signatureElement.getSignConfig() != null && signatureElement.getSignConfig().getCertificate() != null)
			if (signatureElement.getSignConfig().getCertificate().getContent() != null) {
				String sealBase64 = signatureElement.getSignConfig().getCertificate().getContent();
				signHelper.loadSealData(sealBase64);
				String signType = "signature";
				this.addSignatureEntry(signType, signRequest);
			}
	}

	/**
	 * Only the first DocBody is used. A leading slash is stripped, and a null or blank entry is
	 * replaced by docRoot + "Signs/Signatures.xml", with OFD.xml rewritten to record it. Returns
	 * null when there is no DocBody.
	 */
	private String ensureSignaturesPath() {
		List<OFD.DocBody> docBodies=getOfd().getDocBody();
		if(docBodies!=null&&docBodies.size()>0) {
			OFD.DocBody docBody = docBodies.get(0);
			String res = docBody.getSignatures();
			if (res != null) {
				if (res.startsWith("/")) {
					res = res.substring(1);
				}
				if (res.trim().equals("")) {
					res = getDocRoot() + "Signs/Signatures.xml";
					docBody.setSignatures(res);
					putFile("OFD.xml", toXmlBytes(getOfd()));
				}
			} else {
				res = getDocRoot() + "Signs/Signatures.xml";
				docBody.setSignatures(res);
				putFile("OFD.xml", toXmlBytes(getOfd()));
			}
			return res;
		}
		return null;
	}

	//读取签名 最大值
	private String readMaxSignId(String signatureslocStr){
		if(signatureslocStr==null||signatureslocStr.trim().equals(""))
			return "0";
		Signatures signatureslocEntity = readSignatures(signatureslocStr);

		if(signatureslocEntity!=null) {
			return signatureslocEntity.getMaxSignId();
		}
		return "0";
	}
	//读取签名列表
	private int countSignatures(String signatureslocStr){
		if(signatureslocStr==null||signatureslocStr.trim().equals(""))
			return 0;
		Signatures signatureslocEntity = readSignatures(signatureslocStr);

		if(signatureslocEntity!=null){
			List<Signatures.Signature> sigmaps=signatureslocEntity.getSignature();
			if(sigmaps!=null)
				return sigmaps.size();
		}
		return 0;
	}

	/**
	 * Reads straight from the part map after path normalisation, not through readDocPart.
	 */
	private Signatures readSignatures(String signatureslocStr){
		if(signatureslocStr==null||signatureslocStr.trim().equals(""))
			return null;
		signatureslocStr=resolvePath(signatureslocStr);
		byte[] bytes= get().get(signatureslocStr);
		return parseEntity(bytes, Signatures.class);
	}

	/**
	 * "/Doc_0/Signs/Sign_0/Signature.xml" becomes "Doc_0/Signs/Sign_0/Signature.xml", while
	 * "Sign_0/Signature.xml" becomes docRoot + "Signs/Sign_0/Signature.xml".
	 */
	private String resolvePath(String signatureslocStr){

		if(signatureslocStr.startsWith("/"))
			signatureslocStr=signatureslocStr.substring(1);
		if(signatureslocStr.startsWith("S"))
			signatureslocStr=getDocRoot()+"Signs/"+signatureslocStr;

		return signatureslocStr;
	}
	
	/**
	 * Does nothing on an empty package. The directory index starts at the current entry count; the
	 * ID continues from MaxSignId.
	 */
	private void addSignatureEntry(String signType, SignRequest signRequest) {
		if (get() != null && get().size() > 0) {
			String ofdSignatureslocStr=ensureSignaturesPath();
			String maxSignId=readMaxSignId(ofdSignatureslocStr);
			int signIndex=countSignatures(ofdSignatureslocStr);
			//删除过签名后数目会小于已有的目录编号，跳过已占用的目录
			while(get().containsKey("Doc_"+DocState.docIndex()+"/Signs/" + "Sign_" + signIndex + "/" + "Signature.xml"))
				signIndex++;

			Signature signature = new Signature();

			//1 构建SignedInfo
			Signature.SignedInfo signedInfo=new Signature.SignedInfo();
			signature.setSignedInfo(signedInfo);

			//1.1 产商信息
			{
				SignHelper.ProviderInfo providerInfo= signHelper.getProviderInfo();
				Signature.SignedInfo.Provider provider=new Signature.SignedInfo.Provider();
				provider.setCompany(providerInfo.getCompany());
				provider.setVersion(providerInfo.getVersion());
				provider.setProviderName(providerInfo.getProviderName());
				signedInfo.setProvider(provider);
			}

			//1.2 签名算法
			signedInfo.setSignatureMethod(signHelper.getSignatureMethod());

			//1.3 签名时间
			signedInfo.setSignatureDateTime(signHelper.getSignatureTime());

			References references=new References();
			signedInfo.setReferences(references);

			// The boundary joins float values, so x=10, y=20, width=40, height=40 gives "10.0 20.0
			// 40.0 40.0".
			if (signType.equals("eleSeal")) {
				StampPosition stampPosition = signRequest.getSealElement().getStampPosition();
				if(stampPosition!=null){
					float x=stampPosition.getX(), y=stampPosition.getY(), 
							width=stampPosition.getWidth(), height=stampPosition.getHeight();
					float pageNum=stampPosition.getPageNum(); 
					StampAnnot stampAnnot=new StampAnnot();
					String boundary= x + " " + y + " " + width + " " + height;
					stampAnnot.setBoundary(boundary);
					//印章标注占用下一个编号，签名列表条目再取其后一个
					maxSignId=( Integer.valueOf(maxSignId)+1)+"";
					stampAnnot.setID(maxSignId);
					// pageNum is one-based; page 1 refers to the first page's ID.
					stampAnnot.setPageRef(getDocument(DocState.docIndex()).getPages().getPage().get((int) pageNum - 1).getID());
					Signature.SignedInfo.Seal seal = new Signature.SignedInfo.Seal();
					String sealFile = "Doc_" + DocState.docIndex() + "/Signs/" + "Sign_" + signIndex + "/" + "Seal.esl";
					seal.setBaseLoc(sealFile);
					signedInfo.setSeal(seal);
					signedInfo.getStampAnnot().add(stampAnnot);
					// Seal.esl is stored before references are built, so its digest is included.
					putFile(sealFile, signHelper.getSealBytes());
				}
			}

			//1.4 引用文件
			Map<String, byte[]> files = get();
			Iterator<String> ir = files.keySet().iterator();
			while (ir.hasNext()) {
				String str = ir.next();
				if (str.contains(".dat") || str.contains("OFD.xml")||!(str.contains("Doc_"+DocState.docIndex()))||str.contains("Signatures.xml")) {
					continue;
				}
				References.Reference reference = new References.Reference();
				reference.setCheckValue(new String(signHelper.computeDigest(new ByteArrayInputStream(get().get(str)), signHelper.getDigestMethod())));
				reference.setFileRef(str);
				references.getReference().add(reference);
			}

			//2 构建SignedValue、Signature
			{
				String signValuePath = "Doc_"+DocState.docIndex()+"/Signs/" + "Sign_" + signIndex + "/" + "SignedValue.dat";
				// The value path is set before signing, so the signed XML names its own
				// SignedValue.dat.
				signature.setSignedValue(signValuePath);
				putFile(signValuePath, signHelper.signValue(signValuePath,
						toXmlBytes(signature), signHelper.getSignatureMethod(), new Date()));

				//写入Signature.xml
				String signDocLocStr = "Doc_"+DocState.docIndex()+"/Signs/" + "Sign_" + signIndex + "/" + "Signature.xml";
				// Signature.xml is written unchanged after signing, so it matches the bytes that
				// were signed.
				putFile(signDocLocStr, toXmlBytes(signature));


				//3 构建Signatures.xml
				{
					Signatures signatures = readSignatures(ofdSignatureslocStr);
					if(signatures==null) {
						signatures = new Signatures();
					}

					// MaxSignId plus one: "3" gives "4" for a signature; for a seal, the
					// already-advanced "4" gives "5".
					String inMaxSignId=( Integer.valueOf(maxSignId)+1)+"";

					signatures.setMaxSignId(inMaxSignId);

					//3.2 添加签名列表元素
					Signatures.Signature sig = new Signatures.Signature();
					sig.setID(inMaxSignId);
					// The leading slash is stripped again by resolvePath when read.
					sig.setBaseLoc("/"+signDocLocStr);
					// listSignatureLocations separates signatures from seals by this "Sign" value.
					sig.setType(signType.equals("eleSeal") ? "Seal" : "Sign");
					signatures.getSignature().add(sig);

					//写入Signatures.xml
					putFile(ofdSignatureslocStr, toXmlBytes(signatures));
				}
			}
		}
	}

	//校验签名值
	private void verifySignatureValue() {
		// Looks up the requested ID in the full list; a missing ID, an empty Signature.xml or an
		// empty SignedValue.dat gives false.
		String id= RequestHolder.current().getCheckParams().getSignId();
		Map<String, String> idAndCertPath=listSignatureLocations("all");
		String sigPath=idAndCertPath.get(id);
		if(sigPath==null||sigPath.trim().equals(""))
			setCheckResult(false);
		else {
			byte[] bytes=get().get(resolvePath(sigPath));
			if(bytes==null||bytes.length==0)
				setCheckResult(false);
			else {
				Signature sig=parseEntity(bytes, Signature.class);
				// The value path sits beside Signature.xml, e.g. ".../Sign_0/Signature.xml"
				// becomes ".../Sign_0/SignedValue.dat".
				String datPath=sigPath.replaceAll("Signature.xml","SignedValue.dat");
				datPath=resolvePath(datPath);
				byte[] datBytes=get().get(datPath);
				if(datBytes==null||datBytes.length==0) {
					setCheckResult(false);
				}else {
					try {
						// The value is read as an ASN.1 sequence: element 0 is the signed content,
						// re-encoded for checking, element 1 holds the certificate octets, and
						// element 3 the signature bits.
						ASN1Sequence as=(ASN1Sequence) new ASN1InputStream(datBytes).readObject();

						DEROctetString octetString=(DEROctetString) as.getObjectAt(1);
						byte[] certBytes=octetString.getOctets();

						ASN1Sequence toSign=(ASN1Sequence) as.getObjectAt(0);
						byte[] toSignBytes=toSign.getEncoded();

						DERBitString bitString=(DERBitString) as.getObjectAt(3);
						byte[] signByte=bitString.getBytes();

						X509Certificate cert= CertUtil.toCertificate(certBytes);

						String checkMethod=sig.getSignedInfo().getReferences().getCheckMethod();
						// The signature is checked first; only then are the file digests compared.
						if(!CertUtil.verify(toSignBytes, signByte, cert)) {
							setCheckResult(false);
							return;
						}
						//逐个核对引用文件的摘要
						for(References.Reference ref:sig.getSignedInfo().getReferences().getReference()) {
							Digest digest=null;
							// The algorithm comes from References' CheckMethod, matched either by
							// OID or by name ignoring case; anything else throws, and the catch
							// below turns that into false.
							if(checkMethod.equals("1.2.156.10197.1.401")||checkMethod.toLowerCase().equals("sm3")) {
								digest=new SM3Digest();
							}
							else if(checkMethod.equals("1.2.840.113549.2.5")||checkMethod.toLowerCase().equals("md5")) {
								digest=new MD5Digest();
							}
							else if(checkMethod.equals("1.3.14.3.2.26")||checkMethod.toLowerCase().equals("sha1")) {
								digest=new SHA1Digest();
							}
							else if(checkMethod.equals("2.16.840.1.101.3.4.2.3")||checkMethod.toLowerCase().equals("sha512")) {
								digest=new SHA512Digest();
							}
							else if(checkMethod.equals("2.16.840.1.101.3.4.2.1")||checkMethod.toLowerCase().equals("sha256")) {
								digest=new SHA256Digest();
							}
							else throw new RuntimeException("不支持的算法");

							String locStr=ref.getFileRef();

							if(locStr.startsWith("/"))
								locStr=locStr.substring(1);

							// A referenced part missing from the map makes fileBytes null; the
							// resulting exception is caught and reported as false.
							byte[] fileBytes=get().get(locStr);
							digest.update(fileBytes, 0, fileBytes.length);

							byte[] filebt=new byte[digest.getDigestSize()];
							digest.doFinal(filebt, 0);

							// The first digest mismatch ends the check with false; true is set
							// only after every reference matches.
							if(!ref.getCheckValue().equals(CodecUtil.encode(filebt))) {
								setCheckResult(false);
								return;
							}
						}
						setCheckResult(true);
					} catch (Exception e) {
						setCheckResult(false);
					}

				}

			}

		}


	}

	//校验印章
	private void verifySeal() {
		// Checks only the certificate signature inside Seal.esl, using the same ASN.1 layout as
		// SignedValue.dat; no file digests are compared.
		String id= RequestHolder.current().getCheckParams().getSignId();
		Map<String, String> idAndCertPath=listSignatureLocations("all");
		String sigPath=idAndCertPath.get(id);
		if(sigPath==null||sigPath.trim().equals(""))
			setCheckResult(false);
		else {
			// Seal.esl is assumed to sit beside Signature.xml in the same Sign_N directory.
			String eslPath=sigPath.replaceAll("Signature.xml","Seal.esl");
			eslPath=resolvePath(eslPath);
			byte[] bytes=get().get(eslPath);
			if(bytes==null||bytes.length==0) {
				setCheckResult(false);
			}
			else {
				try {
					ASN1Sequence as=(ASN1Sequence) new ASN1InputStream(bytes).readObject();
					DEROctetString octetString=(DEROctetString) as.getObjectAt(1);
					byte[] certBytes=octetString.getOctets();

					ASN1Sequence toSign=(ASN1Sequence) as.getObjectAt(0);
					byte[] toSignBytes=toSign.getEncoded();

					DERBitString bitString=(DERBitString) as.getObjectAt(3);
					byte[] signByte=bitString.getBytes();

					X509Certificate cert= CertUtil.toCertificate(certBytes);
					boolean r= CertUtil.verify(toSignBytes, signByte, cert);
					setCheckResult(r);
				} catch (Exception e) {
					setCheckResult(false);
				}

			}
		}
	}

	/**
	 * Builds ID → {company, providerName, version} for "Sign" entries. One missing Signature.xml
	 * or any exception discards all results and reports an empty map.
	 */
	private void getSignatureInfos() {
		try {
			Map<String,String> idAndSigLoc=listSignatureLocations("getSignature");
			Signature sigInfo=null;
			Map<String, Object> signatureInfos=new HashMap<>();
			Map<String, String> providerInfo=null;
			String company,providerName,version;
			for(Map.Entry<String, String> entry:idAndSigLoc.entrySet()) {
				String fileLoc=entry.getValue();
				fileLoc= resolvePath(fileLoc);
				byte[] sigBytes=get().get(resolvePath(fileLoc));
				if(sigBytes==null||sigBytes.length==0) {
					setInfoResult(new HashMap<String, Object>());
					return;
				}
				sigInfo=parseEntity(sigBytes, Signature.class);
				company=sigInfo.getSignedInfo().getProvider().getCompany();
				providerName=sigInfo.getSignedInfo().getProvider().getProviderName();
				version=sigInfo.getSignedInfo().getProvider().getVersion();
				providerInfo=new HashMap<>();
				providerInfo.put("company", company);
				providerInfo.put("providerName", providerName);
				providerInfo.put("version", version);
				signatureInfos.put(entry.getKey(), providerInfo);
			}
			setInfoResult(signatureInfos);
		} catch (Exception e) {
			setInfoResult(new HashMap<String, Object>());
		}
	}

	/**
	 * Same as getSignatureInfos but for entries whose type is not "Sign", i.e. seals.
	 */
	private void getSealInfos() {
		try {
			Map<String,String> idAndSigLoc=listSignatureLocations("getSeal");

			Map<String, Object> signatureInfos=new HashMap<>();
			Map<String, String> providerInfo=null;
			Signature sigInfo=null;
			String company,providerName,version;
			for(Map.Entry<String, String> entry:idAndSigLoc.entrySet()) {
				String fileLoc=entry.getValue();
				fileLoc= resolvePath(fileLoc);
				byte[] sigBytes=get().get(resolvePath(fileLoc));
				if(sigBytes==null||sigBytes.length==0) {
					setInfoResult(new HashMap<String, Object>());
					return;
				}
				sigInfo=parseEntity(sigBytes, Signature.class);
				company=sigInfo.getSignedInfo().getProvider().getCompany();
				providerName=sigInfo.getSignedInfo().getProvider().getProviderName();
				version=sigInfo.getSignedInfo().getProvider().getVersion();
				providerInfo=new HashMap<>();
				providerInfo.put("company", company);
				providerInfo.put("providerName", providerName);
				providerInfo.put("version", version);
				signatureInfos.put(entry.getKey(), providerInfo);
			}
			setInfoResult(signatureInfos);
		} catch (Exception e) {
			setInfoResult(new HashMap<String, Object>());
		}
	}

	/**
	 * "getSignature" keeps "Sign" entries, "getSeal" keeps all others, "all" keeps every entry,
	 * and any other type yields an empty map. Only the first DocBody is read, and a duplicate ID
	 * keeps the later BaseLoc.
	 */
	private Map<String, String> listSignatureLocations(String type) {
		try {
			Signatures signatureList=null;

			Map<String, String> signatureInfos=new HashMap<>();
			String sig = getOfd().getDocBody().get(0).getSignatures();
			signatureList=readSignatures(sig);


			List<Signatures.Signature> list=signatureList.getSignature();
			for(int i=0;i<list.size();i++){
				if (type.equals("getSignature") && "Sign".equals(list.get(i).getType())) {
					signatureInfos.put(list.get(i).getID(), list.get(i).getBaseLoc());
				}
				else if (type.equals("getSeal") && !"Sign".equals(list.get(i).getType())) {
					signatureInfos.put(list.get(i).getID(), list.get(i).getBaseLoc());
				}
				else if (type.equals("all")) {
					signatureInfos.put(list.get(i).getID(), list.get(i).getBaseLoc());
				}
			}

			return signatureInfos;
		} catch (Exception e) {
			return new HashMap<String, String>();
		}
	}
}
