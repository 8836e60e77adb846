/*
 * Adds rendered text and images, with their resources and page annotations, to the first document
 * of an OFD package whose parts live in the map inherited from BaseDocHandler. generate resets to
 * document 0, and initDocument fills in default part names, writes Document.xml back, binds a
 * PageRenderer and loads any existing page annotations into a map keyed by zero-based page index.
 * For each page item, the page sizes for its page range are computed and stored on the item, and
 * the item is then passed to the renderer with this object, whose AnnotationWriter methods store
 * annotation parts and font or image resources. initDocument must run first because it sets the
 * page list that every later step indexes.
 */
package com.yh.zenrovo.engine.service.merge;

import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Annotations;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Document;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.DocumentRes;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Page;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Pages;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.PublicRes;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Res;
import com.yh.zenrovo.engine.service.pdf2.PageRenderer;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.xml.PageItem;
import com.yh.zenrovo.xml.DocumentRequest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norrilia.common.annotation.model.AnnotationDoc;
import org.norrilia.common.res.media.MediaType;
import org.norrilia.common.render.ResourceContext;

public class DocumentGenerator extends BaseDocHandler implements AnnotationWriter{
    private PageRenderer pageRenderer;
    private Map<Long, AnnotationDoc> pageAnnotMap;
    private List<PageItem> pageItems;
    private Annotations annotations;
    private List<Pages.Page> pages;
    private Document document;
	private int docIndex;

    public static final String ANNOTATIONS_XML = "Annotations.xml";
    public static final String PUBLIC_RES_XML = "PublicRes.xml";
    public static final String DOCUMENT_RES_XML = "DocumentRes.xml";
    public static final String DOCUMENT_XML = "Document.xml";

    /**
     * Returns the whole part map, including parts that were not touched.
     */
    public Map<String, byte[]> generate(DocumentRequest documentRequest) {
    	docIndex=0;
    	document = getDocument(docIndex);
		initDocument();

		pageItems = documentRequest.getPageItems();
		// An item can carry both an image and a text; each gets its own page size map, computed
		// from its own page range.
		for (PageItem pageItem:pageItems) {
			if (pageItem.getImage() != null){
				computePageSizes(pageItem.getImage().getPageRange());
				// computePageSizes replaces the field with a new map on each call, so the map
				// already handed to an earlier item is not changed later.
				pageItem.setPageSizes(pageSizes);
				pageRenderer.renderImage(pageItem, this );
			}
			if (pageItem.getText() != null ){
				computePageSizes(pageItem.getText().getPageSet());
				pageItem.setPageSizes(pageSizes);
				pageRenderer.renderText(pageItem, this );
			}
		}
		return this.get();
    }

    /**
     * Maps zero-based page index to {width, height} from the page's PhysicalBox; pages outside the
     * current range are absent.
     */
    private Map<Integer, double []> pageSizes = new HashMap<>();
    /**
     * A null page set selects every page; otherwise the parsed numbers are one-based and compared
     * with i + 1, so a parsed list holding 2 stores only index 1.
     */
    private void computePageSizes(String pageSet ) {
    	pageSizes = new HashMap<>();
    	List<Integer> pageIndexOfCurrentPageSet = new ArrayList<Integer>();
		if (pageSet != null) {
			pageIndexOfCurrentPageSet = DocumentUtil.parsePageRange(pageSet);
		}
		for (int i = 0; i < pages.size(); i++) {
			if (pageSet == null || (pageIndexOfCurrentPageSet.contains(i + 1))) {
				Page page = readDocPart(pages.get(i).getBaseLoc(), Page.class ,0);
				// a page without its own Area uses the document's common one
				String pageSize = (page.getArea() != null ? page.getArea()
						: document.getCommonData().getPageArea()).getPhysicalBox();
				// PhysicalBox holds "x y width height", so for "0 0 210 297" the stored pair is
				// {210.0, 297.0}.
				String ps[] = pageSize.split(" ");
				pageSizes.put(
						i,
						new double[] { Double.parseDouble(ps[2]),
								Double.parseDouble(ps[3]) });
			}
		}
    }

    private void initDocument() {
        // The page list set here is indexed by computePageSizes, setPageAnnotMap and the
        // annotation loading below.
        pages = this.document.getPages().getPage();
        if (this.document.getAnnotations() == null) {
            this.document.setAnnotations(ANNOTATIONS_XML);
        }
        if (this.document.getCommonData() != null) {
            Document.CommonData commonData = this.document.getCommonData();
            // Each default gives writeResources a first entry to read through get(0).
            if (commonData.getPublicRes().isEmpty()) {
                List<String> temp = new ArrayList<String>();
                temp.add(PUBLIC_RES_XML);
                commonData.setPublicRes(temp);
            }

            if (commonData.getDocumentRes().isEmpty()) {
                List<String> temp = new ArrayList<String>();
                temp.add(DOCUMENT_RES_XML);
                commonData.setDocumentRes(temp);
            }
        }
        // Document.xml is written back with the defaults before any rendering, so later reads see
        // the new part names.
        writeDocPart(DOCUMENT_XML, document, docIndex);

        this.pageRenderer = new PageRenderer();
		pageRenderer.bind(this);
		pageRenderer.prepare();

		pageAnnotMap = new HashMap<Long, AnnotationDoc>();

		//引入现有已经批注内容
		annotations = readDocPart(document.getAnnotations(), Annotations.class,docIndex);
		if(annotations==null){
			annotations=new Annotations();
		}
		if(annotations.getPage().size()>0) {
			for (Annotations.Page pageAnnot : annotations.getPage()) {
				// FileLoc is relative to the document root; an entry whose file is absent from the
				// part map is skipped.
				byte[] data = get().get(getDocRoot() + pageAnnot.getFileLoc());
				if (data != null) {
					AnnotationDoc annotationDoc = new AnnotationDoc(parseXml(new ByteArrayInputStream(data)));
					for (int i = 0; i < pages.size(); i++) {
						// Converts the stored page ID into a page index, because the renderer's
						// map is keyed by index.
						if (pages.get(i).getID() == (long) pageAnnot.getPageID()) {
							pageAnnotMap.put((long) i, annotationDoc);
						}
					}
				}

			}
		}
    }

	@Override
	public Map<Long, AnnotationDoc> getPageAnnotMap() {
		return pageAnnotMap;
	}
	/**
	 * 设置文件内容
	 * 
	 * @param pageAnnotMap
	 */
	@Override
	public void setPageAnnotMap(Map<Long, Object> pageAnnotMap) {

		// Values are treated as AnnotationDoc; keys are zero-based page indexes.
		Map<Long, AnnotationDoc> annotPages = (Map) pageAnnotMap;

		for (Map.Entry<Long, AnnotationDoc> page : annotPages.entrySet()) {
			byte[] bytes = serializeAnnotation(page.getValue(), true);
			// Keys at or beyond the page count are ignored.
			if (pages.size() > page.getKey()) {
				// The annotation part sits beside the page content, e.g. ".../Content.xml" becomes
				// ".../Annotation.xml".
				String fileLoc = pages.get(Math.toIntExact(page.getKey())).getBaseLoc().replace("Content", "Annotation");
				putFile(getDocRoot()+ fileLoc, bytes);
				Annotations.Page annotationPage = new Annotations.Page();
				assert annotations != null;
				annotationPage.setPageID(pages.get(Math.toIntExact(page.getKey())).getID());
				annotationPage.setFileLoc(fileLoc);
				Long pageID= annotationPage.getPageID();
				// The file is always overwritten, but a page ID already listed gets no second
				// entry.
				if(null== annotations.getPageByPageID(pageID)) {
					annotations.getPage().add(annotationPage);
				}
			}
		}
		//更新
		writeDocPart(document.getAnnotations(), annotations, docIndex);

	}

	/**
	 * 修改共性文档对象信息
	 * 
	 * @param context
	 */
	@Override
	public void writeResources(ResourceContext context) {

		if (pageItems == null || pageItems.size()==0) {
			return;
		}
			Res res = null;
		for (PageItem pageItem : pageItems) {
			if (pageItem.getText() != null ){
				// Each text item appends a new Fonts group holding one font with a fresh ID to the
				// first PublicRes part.
				String baseLoc = document.getCommonData().getPublicRes().get(0);
				res = readDocPart(baseLoc, PublicRes.class,docIndex);
				// When that part is missing, a new one with base location "Res" is created and its
				// name is appended to the common data.
				if (res == null) {
					baseLoc = PUBLIC_RES_XML;
					res = new PublicRes();
					res.setBaseLoc("Res");
					document.getCommonData().getPublicRes().add(baseLoc);
				}
				Res.Fonts.Font font = new Res.Fonts.Font();
				font.setID(context.nextId());
				font.setFontName(pageItem.getText().getFontName());

				Res.Fonts fonts = new Res.Fonts();
				fonts.getFont().add(font);

				res.getChildren().add(fonts);

				writeDocPart(baseLoc, res,docIndex);

			}
			if (pageItem.getImage() != null) {
				String baseLoc = document.getCommonData().getDocumentRes().get(0);
				res = readDocPart(baseLoc, PublicRes.class,docIndex);
				if (res == null) {
					baseLoc = DOCUMENT_RES_XML;
					res = new DocumentRes();
					res.setBaseLoc("Res");

					document.getCommonData().getDocumentRes().add(baseLoc);
				}

				byte[] bytes =readBytes(pageItem.getImage().getImagePath());

				String format = DocumentUtil.getExtension(pageItem.getImage().getImagePath());
				// The media file name is built from the context's string form and the image path's
				// extension.
				String mediaFile = "Img_" + context.toString() + "." + format;


				Res.MultiMedias.MultiMedia multiMedia = new Res.MultiMedias.MultiMedia();
				multiMedia.setType(MediaType.Image.name());
				multiMedia.setFormat(format);
				multiMedia.setID(context.nextId());
				multiMedia.setMediaFile(mediaFile);

				Res.MultiMedias multiMedias = new Res.MultiMedias();
				multiMedias.getMultiMedia().add(multiMedia);

				res.getChildren().add(multiMedias);

				// The image bytes are written under the resource base location before the resource
				// part that refers to them.
				writeResource(mediaFile, res.getBaseLoc(), bytes,docIndex);
				writeDocPart(baseLoc, res,docIndex);


			}
		}

	}
}
