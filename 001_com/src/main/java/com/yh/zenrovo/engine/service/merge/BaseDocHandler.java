package com.yh.zenrovo.engine.service.merge;

import com.yh.zenrovo.common.RequestParams;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Document;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.OFD;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Pages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;

import lombok.SneakyThrows;
import org.dom4j.Element;

/**
 * Holds one OFD package as a map of its files (package path without a leading "/" to bytes) and
 * reads and writes its XML parts as ofdspec objects. Hands out new object IDs above the document's
 * MaxUnitID and writes the last one back as MaxUnitID.
 */
public class BaseDocHandler {

	/**
	 * One JAXBContext per class, built once and shared across threads. A failed build throws
	 * IllegalStateException and leaves no entry, so the next call tries again.
	 */
	private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

	private static final String OFD_XML = "OFD.xml";

	/** the files of the package */
	private Map<String, byte[]> docFiles = new LinkedHashMap<>();

	/** OFD.xml, parsed once */
	private OFD ofd;

	/** IDs were handed out that MaxUnitID does not cover yet */
	private boolean idsTaken;

	private byte[] output;

	private boolean checkResult;

	private Map<String, Object> infoResult;

	protected RequestParams appContext = new RequestParams();

	protected RequestParams docIdProvider;

	/**
	 * Returns the live map, not a copy. When IDs were handed out, MaxUnitID of document 0 is
	 * written first. This happens only if OFD.xml is present.
	 */
	public Map<String, byte[]> get() {
		if (idsTaken && docFiles.containsKey(OFD_XML)) {
			idsTaken = false;
			// writeXml raises MaxUnitID to the last handed-out ID on a freshly read Document.
			writeXml(docRootLoc(0), getDocument(0));
		}
		return docFiles;
	}

	/**
	 * Replaces the files of this handler (the map is copied).
	 */
	public void loadFiles(Map<String, byte[]> files) {
		this.docFiles = new LinkedHashMap<>(files);
		// The cached OFD belongs to the old files. Dropping it makes getOfd parse the new OFD.xml.
		this.ofd = null;
	}

	/**
	 * Takes the request state of another handler, not its files.
	 */
	public void copyFrom(BaseDocHandler other) {
		// The same RequestParams objects are shared. IDs handed out by either handler advance one
		// counter.
		this.appContext = other.appContext;
		this.docIdProvider = other.docIdProvider;
	}

	public void applyParams(RequestParams params) {
		this.appContext = params;
		this.docIdProvider = params;
	}

	public OFD getOfd() {
		if (ofd == null) {
			// When OFD.xml is absent this stays null, and the file is looked up again on the next
			// call.
			ofd = parseEntity(docFiles.get(OFD_XML), OFD.class);
		}
		return ofd;
	}

	public void saveOfd(OFD ofd) {
		this.ofd = ofd;
		putFile(OFD_XML, toXmlBytes(ofd));
	}

	/**
	 * @return Document.xml of the document, read afresh from the files on every call
	 */
	public Document getDocument(int docIndex) {
		return loadDocument(docRootLoc(docIndex));
	}

	/**
	 * @param docRootLoc the DocRoot of a DocBody, e.g. "Doc_0/Document.xml"
	 */
	public Document loadDocument(String docRootLoc) {
		return readXml(docRootLoc, Document.class);
	}

	private String docRootLoc(int docIndex) {
		// Throws when the package has no OFD.xml or when docIndex is past the DocBody list.
		return getOfd().getDocBody().get(docIndex).getDocRoot();
	}

	/**
	 * @return the folder of the current document with a trailing "/", e.g. "Doc_0/"
	 */
	public String getDocRoot() {
		return getDocPath(0);
	}

	/**
	 * @return the folder of the document's DocRoot with a trailing "/" and no leading "/"
	 */
	public String getDocPath(int docIndex) {
		String loc = resolvePath(docRootLoc(docIndex));
		// For example, "/Doc_0/Document.xml" gives "Doc_0/"; a DocRoot without "/" gives "".
		return loc.substring(0, loc.lastIndexOf('/') + 1);
	}

	/**
	 * @return the package path of a package-absolute location ("/Doc_0/..." gives "Doc_0/...")
	 */
	protected String resolvePath(CharSequence loc) {
		String path = loc.toString();
		// Only one leading "/" is removed.
		return path.startsWith("/") ? path.substring(1) : path;
	}

	/**
	 * @return the package path of the location, or null when no such file is in the package
	 */
	protected String checkLoc(String loc) {
		if (loc == null) {
			return null;
		}
		String path = resolvePath(loc);
		return docFiles.containsKey(path) ? path : null;
	}

	/**
	 * Resolves a location relative to the file that names it. A location starting with "/" is
	 * package-absolute; one that already is a package path (starts with "Doc_" or names a file of
	 * the package) is kept.
	 */
	protected String resolveLoc(String loc, String baseFileLoc) {
		if (loc == null) {
			return null;
		}
		if (loc.startsWith("/")) {
			return resolvePath(loc);
		}
		// A location starting with "Doc_" is taken as a package path even when no such file exists
		// yet.
		if (loc.startsWith("Doc_") || docFiles.containsKey(loc) || baseFileLoc == null) {
			return loc;
		}
		String base = resolvePath(baseFileLoc);
		// For example, "Res/a.png" named in "/Doc_0/Pages/Page_0/Content.xml" gives
		// "Doc_0/Pages/Page_0/Res/a.png".
		return base.substring(0, base.lastIndexOf('/') + 1) + loc;
	}

	/**
	 * Package path of a location of the document: "/..." is package-absolute, a package path is
	 * kept, anything else is relative to the document's folder.
	 */
	private String docLoc(String loc, int docIndex) {
		if (loc.startsWith("/")) {
			return resolvePath(loc);
		}
		String docPath = getDocPath(docIndex);
		// && binds before ||, so an empty docPath never counts as a prefix. For example, with
		// "Doc_0/", "Pages/Page_0/Content.xml" becomes "Doc_0/Pages/Page_0/Content.xml".
		if (loc.startsWith(docPath) && !docPath.isEmpty() || docFiles.containsKey(loc)) {
			return loc;
		}
		return docPath + loc;
	}

	/**
	 * @return the part read as the type, or null when the file is absent
	 */
	public <T> T readDocPart(String loc, Class<T> type, int docIndex) {
		return readXml(docLoc(loc, docIndex), type);
	}

	public <T> T readXml(String path, Class<T> type) {
		return parseEntity(docFiles.get(resolvePath(path)), type);
	}

	public void writeDocPart(String loc, Object entity, int docIndex) {
		writeXml(docLoc(loc, docIndex), entity);
	}

	/**
	 * Writes the part at a package path. A Document gets as MaxUnitID at least the last handed-out
	 * ID and its highest page ID.
	 */
	public void writeXml(String path, Object entity) {
		if (entity instanceof Document && ((Document) entity).getCommonData() != null) {
			Document.CommonData commonData = ((Document) entity).getCommonData();
			// The last handed-out ID is firstId + count - 1. For example, firstId 101 with count 3
			// gives 103. With count 0 it is firstId - 1, the old MaxUnitID.
			long maxId = docIdProvider == null ? 0 : docIdProvider.getFirstId() + docIdProvider.getIdCount() - 1L;
			if (((Document) entity).getPages() != null) {
				for (Pages.Page page : ((Document) entity).getPages().getPage()) {
					// A page without an ID counts as 0.
					maxId = Math.max(maxId, page.getID() == null ? 0 : page.getID());
				}
			}
			// MaxUnitID is only raised, never lowered.
			if (commonData.getMaxUnitID() == null || commonData.getMaxUnitID() < maxId) {
				commonData.setMaxUnitID(maxId);
			}
		}
		putFile(resolvePath(path), toXmlBytes(entity));
	}

	/**
	 * @return the object, or null for null data
	 */
	@SneakyThrows
	public static <T> T parseEntity(byte[] data, Class<T> type) {
		if (data == null) {
			return null;
		}
		// Unmarshalling by type returns the requested class even though Res and PublicRes share
		// the root name. Malformed XML throws.
		return context(type).createUnmarshaller()
				.unmarshal(new StreamSource(new ByteArrayInputStream(data)), type).getValue();
	}

	/**
	 * @return the root element of the XML
	 */
	public Element parseXml(InputStream in) {
		return DocumentUtil.parseXml(in);
	}

	@SneakyThrows
	public byte[] toXmlBytes(Object entity) {
		Marshaller marshaller = context(entity.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		marshaller.marshal(entity, out);
		return out.toByteArray();
	}

	private static JAXBContext context(Class<?> type) {
		return CONTEXTS.computeIfAbsent(type, t -> {
			try {
				return JAXBContext.newInstance(t);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Serialises an XML part (UTF-8); with declaration, the XML declaration is written first.
	 */
	public byte[] serializeAnnotation(Element doc, boolean declaration) {
		return DocumentUtil.toXmlBytes(doc, declaration);
	}

	public void putFile(String path, byte[] data) {
		// Null data leaves an existing file in place rather than removing it.
		if (data != null) {
			docFiles.put(path, data);
		}
	}

	public void removeFile(String path) {
		docFiles.remove(path);
	}

	/**
	 * @return the next new object ID; the first is the document's MaxUnitID + 1
	 */
	public Long getID() {
		if (docIdProvider == null) {
			// The ID counter lives in the request params and is created here when none was given.
			docIdProvider = new RequestParams();
		}
		// A firstId of 0 or less means no ID was handed out yet. MaxUnitID 100 then gives 101,
		// 102, and so on; no MaxUnitID gives 1.
		if (docIdProvider.getFirstId() <= 0) {
			Long maxUnitID = getDocument(0).getCommonData().getMaxUnitID();
			docIdProvider.setFirstId(maxUnitID == null ? 1 : maxUnitID.intValue() + 1);
			docIdProvider.setIdCount(0);
		}
		// Summed as a long so the addition does not overflow int.
		long id = docIdProvider.getFirstId() + (long) docIdProvider.getIdCount();
		docIdProvider.setIdCount(docIdProvider.getIdCount() + 1);
		// Tells get() that MaxUnitID must be written back.
		idsTaken = true;
		return id;
	}

	/**
	 * Reads a file named in the request (a path on the server).
	 */
	@SneakyThrows
	public byte[] readBytes(String loc) {
		// loc is a path on the server; the whole file is read into memory.
		return Files.readAllBytes(Paths.get(loc));
	}

	/**
	 * Writes a resource file under the BaseLoc of its resource list; null data is skipped.
	 */
	public void writeResource(String fileName, String baseLoc, byte[] data, int docIndex) {
		if (data != null) {
			// For example, baseLoc "Res" and fileName "f.ttf" in "Doc_0/" gives "Doc_0/Res/f.ttf".
			putFile(docLoc(baseLoc + "/" + fileName, docIndex), data);
		}
	}

	public byte[] getOutput() {
		return output;
	}

	public void setOutput(byte[] output) {
		this.output = output;
	}

	public boolean isCheckResult() {
		return checkResult;
	}

	public void setCheckResult(boolean checkResult) {
		this.checkResult = checkResult;
	}

	public Map<String, Object> getInfoResult() {
		return infoResult;
	}

	public void setInfoResult(Map<String, Object> infoResult) {
		this.infoResult = infoResult;
	}
}
