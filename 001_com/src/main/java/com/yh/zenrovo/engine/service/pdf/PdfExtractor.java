/*
 * Turns PDFBox's parsed document objects into layout-model objects: page boxes, embedded
 * attachments, font resources, image files with positions, vector paths, text runs and link
 * regions. Every member is static, and the fields are constants, so calls share no mutable state.
 * Images are written under localPath/images and then placed through one content-stream pass.
 * Vector paths come from walking raw content-stream tokens with a small state machine. Text runs
 * group consecutive glyph positions that share style, baseline and size. The helpers at the end
 * load system TrueType fonts and pick a fallback font that can encode a string.
 */
package com.yh.zenrovo.engine.service.pdf;

import com.yh.zenrovo.common.IdSource;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.engine.service.pdf.element.PathElement;
import com.yh.zenrovo.engine.service.pdf.element.TextRun;
import com.yh.zenrovo.engine.service.pdfmodel.DateConverter;
import com.yh.zenrovo.engine.service.pdfmodel.PdfGeometry;
import com.yh.zenrovo.engine.service.pdfmodel.PdfModelConverter;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDCIDFont;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType0;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1CFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.PDType3Font;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;
import org.norrilia.layout.media.Position;
import org.norrilia.layout.media.ImageData;

/**
 * PDF 内容提取器。
 *
 * <p>从 PDFBox 解析结果中提取文档尺寸、字体、图片、图形路径、文本块、注释与附件。
 */
public class PdfExtractor {

	/**
	 * Names of the DCT filter, in full and abbreviated form, passed as stop filters to
	 * createInputStream. JPEG data is then copied still encoded rather than decoded to pixels, and
	 * either spelling of the filter name stops decoding.
	 */
	private static final List<String> DCT_DECODE_FILTERS =
			Arrays.asList(COSName.DCT_DECODE.getName(), COSName.DCT_DECODE_ABBREVIATION.getName());

    // ---- 字体与图片文件名 ----
    private static final String FONT_PREFIX = "Font_";
    /**
     * Image files are named IMAGE_PREFIX + XObject resource name + "." + suffix. For example,
     * resource Im1 with suffix png is written as "Image_Im1.png".
     */
    public static final String IMAGE_PREFIX = "Image_";
    private static final String FONTS_DIR = "fonts";
    /**
     * Subdirectory of localPath that receives image files; resolveImagePath refuses any name that
     * would resolve outside it.
     */
    public static final String IMAGES_DIR = "images";

    // ---- 颜色空间名称 ----
    private static final String DEVICE_CMYK = "DeviceCMYK";
    /**
     * Colour-space operand names compared by toColorSpace; any other name falls back to RGB there.
     */
    private static final String DEVICE_RGB = "DeviceRGB";
    private static final String DEVICE_GRAY = "DeviceGray";

	// 内嵌字体中不可显示字符的替代符
	private static final String NBSP_MARKER = "¤";
    
    /**
     * Returns null for a null document or a document with no pages; otherwise returns the
     * unrotated media box of page index 0.
     */
    public static PDRectangle firstPageMediaBox(PDDocument document) {
    	if(document == null){ 
    		return null;
    	}
    	PDPageTree pdPages = document.getPages();
    	if(pdPages.getCount() <= 0){
    		return null;
    	}
    	return pdPages.get(0).getMediaBox();
    }
    
	/**
	 * For pages rotated 90 or 270 the media box is rewritten in place with its extents swapped:
	 * the x range takes the old y offset plus the height, and the y range takes the old x offset
	 * plus the width. For example, (0,0)-(595,842) at rotation 90 becomes (0,0)-(842,595). Any
	 * other rotation returns the box as read.
	 */
	public static PDRectangle rotatedMediaBox(PDPage page) {

		if (page == null) {
			return null;
		}

		PDRectangle mediaBox = page.getMediaBox();
		PDRectangle artBox = page.getArtBox();

		// left offset of media box
		float xOffset = mediaBox.getLowerLeftX();
		// bottom offset of media box
		float yOffset = mediaBox.getLowerLeftY();

		if ((artBox.getWidth() == mediaBox.getWidth()) && (artBox.getHeight() != mediaBox.getHeight())) {
		}

		float width = mediaBox.getWidth();
		float height = mediaBox.getHeight();

		int rotation = page.getRotation();
		// Only the exact values 90 and 270 swap; a value such as -90 or 450 leaves the box
		// unchanged.
		if ((rotation == 90) || (rotation == 270)) {
			// swap width and height for landscape orientations
			mediaBox.setLowerLeftX(yOffset);
			mediaBox.setUpperRightX(yOffset + height);
			mediaBox.setLowerLeftY(xOffset);
			mediaBox.setUpperRightY(xOffset + width);
		}

		return mediaBox;
	}    

	/**
	 * Collects attachments from two sources in order: the document's EmbeddedFiles name tree, then
	 * the file-attachment annotations of each page. Nothing removes duplicates, so a file
	 * reachable both ways appears twice. Returns null for a null document and an empty list when
	 * neither source has files.
	 */
	public static List<org.norrilia.layout.element.FileEntry> extractAttachments(PDDocument document, final String localPath) throws IOException{
		if(document == null){
			return null;
		}

		List<org.norrilia.layout.element.FileEntry> attachments = new ArrayList<org.norrilia.layout.element.FileEntry>();

		PDDocumentCatalog documentCatalog = document.getDocumentCatalog();
		// Wraps the catalog to read its Names dictionary; getEmbeddedFiles yields null when the
		// document has no embedded-file tree, and that case is skipped.
		PDDocumentNameDictionary namesDictionary = new PDDocumentNameDictionary(documentCatalog);
		PDEmbeddedFilesNameTreeNode efTree = namesDictionary.getEmbeddedFiles();
		if (efTree != null)
		{
			collectNameTreeAttachments(efTree, localPath, attachments);
		}

		for(PDPage page : document.getPages()){
			collectPageAttachments(page, localPath, attachments);
		}

		return attachments;
	}
	
	/**
	 * Only file-attachment annotations are read. Their file spec is cast to the complex form
	 * because that form carries the per-platform embedded streams, and specs with no stream are
	 * skipped.
	 */
	private static void collectPageAttachments(PDPage page, String localPath, List<org.norrilia.layout.element.FileEntry> attachments)
			throws IOException{
		List<PDAnnotation> annotations = page.getAnnotations();
		for (PDAnnotation annotation : annotations)
		{
			if (annotation instanceof PDAnnotationFileAttachment)
			{
				PDAnnotationFileAttachment pdFileAnnotation = (PDAnnotationFileAttachment) annotation;
				PDComplexFileSpecification pdSpec = (PDComplexFileSpecification) pdFileAnnotation.getFile();
				PDEmbeddedFile ef = resolveEmbeddedFile(pdSpec);
				if (ef != null)
				{
					addEmbeddedFile(localPath, pdSpec.getFilename(), ef, attachments);
				}
			}
		}
	}

	/**
	 * A name-tree node either holds a Names map (a leaf) or Kids (an intermediate node). Leaves
	 * are read directly, and each kid is cast to the embedded-files node type and walked depth
	 * first.
	 */
	private static void collectNameTreeAttachments(PDEmbeddedFilesNameTreeNode node, String localPath,
			List<org.norrilia.layout.element.FileEntry> attachments) throws IOException
	{
		Map<String, PDComplexFileSpecification> names = node.getNames();
		if (names != null)
		{
			collectMapAttachments(names, localPath, attachments);
		}
		else
		{
			// Child nodes are read recursively, down to the nodes that hold names.
			List<PDNameTreeNode<PDComplexFileSpecification>> kids = node.getKids();
			if (kids == null)
			{
				return;
			}
			for (PDNameTreeNode<PDComplexFileSpecification> kid : kids)
			{
				collectNameTreeAttachments((PDEmbeddedFilesNameTreeNode) kid, localPath, attachments);
			}
		}
	}

	/**
	 * The map key is ignored; the entry's own spec supplies both the filename and the stream.
	 */
	private static void collectMapAttachments(Map<String, PDComplexFileSpecification> fileSpecs, String localPath,
			List<org.norrilia.layout.element.FileEntry> attachments) throws IOException
	{
		for (Map.Entry<String, PDComplexFileSpecification> entry : fileSpecs.entrySet())
		{
			PDComplexFileSpecification fileSpec = entry.getValue();
			PDEmbeddedFile ef = resolveEmbeddedFile(fileSpec);
			if (ef != null)
			{
				addEmbeddedFile(localPath, fileSpec.getFilename(), ef, attachments);
			}
		}
	}

	/**
	 * The whole embedded stream is read into memory, and the spec filename is passed as both name
	 * arguments of the entry. The creation date, when present, is converted to a local date;
	 * otherwise the entry keeps whatever date toFileEntry set.
	 */
	private static void addEmbeddedFile(String localPath, String filename, PDEmbeddedFile ef,
			List<org.norrilia.layout.element.FileEntry> attachments) throws IOException
	{
		org.norrilia.layout.element.FileEntry fileEntry =
				PdfModelConverter.toFileEntry(filename, filename, ef.toByteArray());
		Calendar creationDate = ef.getCreationDate();
		if (creationDate != null)
		{
			fileEntry.setDate(DateConverter.toLocalDate(creationDate.getTime()));
		}
		attachments.add(fileEntry);
	}
	
	/**
	 * Returns embedded file with the preferred filename. Multi-platform files are
	 * checked in the following order: UF, DOS, MAC, Unix, Non-Multi-platform.
	 *
	 * @return {@link PDEmbeddedFile}
	 */
	private static PDEmbeddedFile resolveEmbeddedFile(PDComplexFileSpecification fileSpec)
	{
		PDEmbeddedFile ef = null;
		// A null spec yields null, and callers then skip the attachment.
		if (fileSpec != null)
		{
			// UF is used with the Unicode-compatible filename
			ef = fileSpec.getEmbeddedFileUnicode();
			if (ef == null)
			{
				// DOS is used with the 8.3 filename
				ef = fileSpec.getEmbeddedFileDos();
			}
			if (ef == null)
			{
				// Mac OS is used with the Macintosh filename
				ef = fileSpec.getEmbeddedFileMac();
			}
			if (ef == null)
			{
				// Unix OS is used with the Unix filename
				ef = fileSpec.getEmbeddedFileUnix();
			}
			if (ef == null)
			{
				// multi-platform filename is the best guess if none of the above match
				ef = fileSpec.getEmbeddedFile();
			}
		}
		return ef;
	}

	/**
	 * 提取页面资源中的字体信息（含表单 XObject 中引用的字体）。
	 */
	public static synchronized List<org.norrilia.font.FontResource> extractFonts(PDPage page, String localPath, Map<String, org.norrilia.font.FontResource> fontMap){
		// Synchronized on the class, so concurrent calls extract fonts one at a time.
		List<org.norrilia.font.FontResource> fontInfoList = new ArrayList<org.norrilia.font.FontResource>();
		// Results follow resource order: the page's own fonts first, then the fonts of each form
		// XObject depth first. A font referenced by several forms therefore appears once per
		// reference.
		collectFonts(page.getResources(), fontInfoList, localPath, fontMap);
		return fontInfoList;
	}

	/**
	 * 提取字体关键属性
	 */
	private static void collectFonts(PDResources resources, List<org.norrilia.font.FontResource> fontInfoList, String localPath, Map<String, org.norrilia.font.FontResource> fontMap){
		if (resources == null) {
			return;
		}
		// Each font name adds at most one entry. A resolved font with a name adds its built info,
		// while a missing font or a nameless font adds the FontResource.empty() placeholder. An
		// IOException while resolving drops only that name.
		for (COSName fontName : resources.getFontNames()) {
			try {
				PDFont font = resources.getFont(fontName);
				if (font != null && font.getName() != null) {
					org.norrilia.font.FontResource fontInfo = buildFontInfo(font, localPath);
					if(fontInfo != null){
						fontInfoList.add(fontInfo);
					}
				}else{
					fontInfoList.add(org.norrilia.font.FontResource.empty());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Form XObjects are searched for further fonts with their own resources; image XObjects
		// fall through without action.
		for (COSName xObjectName : resources.getXObjectNames()) {
            try {
            	PDXObject xObject = resources.getXObject(xObjectName);
                if (xObject instanceof PDFormXObject) {
                    collectFonts(((PDFormXObject) xObject).getResources(), fontInfoList, localPath, fontMap);
                }
				// 图片跳过
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * For embedded fonts, the file extension is chosen from the font class. For example, an
	 * embedded TrueType font named MyFont becomes "Font_MyFont.ttf" together with its raw program
	 * bytes. Non-embedded fonts pass a null file name and null bytes to toEmbeddedFont. When a
	 * descriptor exists, its flags then set serif, bold and italic.
	 */
	public static org.norrilia.font.FontResource buildFontInfo(PDFont font, String localPath) throws IOException{
		if(font == null){
			return null;
		}
		
		// 字体文件名
		String fontFileName = null;
		// 字体流
		byte[] fontBuffer = null;
		
		if(font.isEmbedded()){
            String extension = "";
            // Type3 fonts, and Type0 fonts whose descendant matches neither CID type, leave the
            // extension empty, giving names such as "Font_X." with a trailing dot.
            if (font instanceof PDType1Font) {
                extension = "pfb";
            } else if (font instanceof PDTrueTypeFont) {
                extension = "ttf";
            } else if (font instanceof PDType0Font) {
                PDCIDFont descendantFont = ((PDType0Font) font).getDescendantFont();
                if (descendantFont instanceof PDCIDFontType2) {
                    extension = "ttf";
                } else if (descendantFont instanceof PDCIDFontType0) {
                    extension = "otf";
                }
            } else if (font instanceof PDType1CFont) {
                extension = "otf";
            } else if (font instanceof PDType3Font) {
            }
			String fontName = font.getName();
			fontFileName = FONT_PREFIX + fontName + "." + extension;
			
			fontBuffer = readFontBytes(font.getFontDescriptor());
		}
		
		org.norrilia.font.FontResource fontInfo = PdfModelConverter.toEmbeddedFont(font, fontFileName, fontBuffer);
		
		// Bold comes from the descriptor's ForceBold flag, not from its font weight value.
		PDFontDescriptor fontDescriptor = font.getFontDescriptor();
		if(fontDescriptor != null){
			// 是否为衬线字体
            fontInfo.setSerif(fontDescriptor.isSerif());
            fontInfo.setBold(fontDescriptor.isForceBold());
            fontInfo.setItalic(fontDescriptor.isItalic());
		}
        return fontInfo;
	}

	/**
	 * Writes the first stream found among FontFile, FontFile2 and FontFile3 to the file at name.
	 * Nothing is written when the descriptor is null or all three streams are absent, and the
	 * output stream is closed in finally even if copying fails.
	 */
	private static void writeFontFile(PDFontDescriptor fd, String name) throws IOException {
		if(fd != null) {
			PDStream stream = fd.getFontFile();
			if (stream == null) {
				stream = fd.getFontFile2();
				if (stream == null) {
					stream = fd.getFontFile3();
				}
			}

			if (stream != null) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(new File(name));
					IOUtils.copy(stream.createInputStream(), out);
				} finally {
					if (out != null) {
						out.close();
					}
				}
			}
		}
	}
	
	
	/**
	 * Uses the same stream order as writeFontFile: FontFile, then FontFile2, then FontFile3. Any
	 * exception while reading is printed and turned into null, so the caller still builds a font
	 * resource, only without bytes.
	 */
	private static byte[] readFontBytes(PDFontDescriptor fd) throws IOException {
		if(fd != null) {
			PDStream stream = fd.getFontFile();
			if (stream == null) {
				stream = fd.getFontFile2();
				if (stream == null) {
					stream = fd.getFontFile3();
				}
			}

			if (stream != null) {
				ByteArrayOutputStream out = null;
				try (InputStream input = stream.createInputStream()) {
					out = new ByteArrayOutputStream();
					IOUtils.copy(input, out);
					out.close();
					return out.toByteArray();
				} catch(Exception e){
					e.printStackTrace();
					return null;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 提取页面里的所有图片信息
	 * @param pdResources 页面资源
	 * @param page 页面，为 null 时不计算图片位置
	 * @param localPath 图片输出根目录
	 */
	public static List<ImageData> extractImages(PDResources pdResources, PDPage page, String localPath) throws IOException {
		// Works in two phases. First, every image XObject in the resources and in nested forms is
		// decoded, written to disk and recorded in two parallel lists, imageList and
		// imageXObjectList, with matching indexes. Second, when a page is given, the page content
		// is run once and each recorded XObject's drawn box is copied onto its ImageData.
		List<ImageData> imageList = new ArrayList<ImageData>();
		if(pdResources ==null){
			return imageList;
		}
		List<PDImageXObject> imageXObjectList = new ArrayList<PDImageXObject>();

		if(pdResources.getXObjectNames() == null){
			return imageList;
		}

		// Names come from the resource name only. A later image with the same name and suffix, for
		// example in another form, overwrites the earlier file.
		for (COSName name : pdResources.getXObjectNames()) {
            try {
            	PDXObject xObject = pdResources.getXObject(name);
				if (xObject != null) {
					if (xObject instanceof PDImageXObject) {
						PDImageXObject xObjectImage = (PDImageXObject) xObject;
						String suffix = xObjectImage.getSuffix();
						BufferedImage bufferedImage = xObjectImage.getImage();
						String imageName = IMAGE_PREFIX + name + "." + suffix;
						Path imageFilePath = resolveImagePath(localPath, imageName);
						File imageFile = imageFilePath.toFile();
						// The parent directory is created only when the target file does not yet
						// exist; an existing file is overwritten by the write that follows.
						if (!imageFile.exists()){
							FileUtils.forceMkdirParent(imageFile);
						}
						ImageIO.write(bufferedImage, suffix, imageFile);
						ImageData image = PdfModelConverter.toImageFromFile(xObjectImage.getWidth(), xObjectImage.getHeight(), imageFilePath);

						imageList.add(image);
						imageXObjectList.add(xObjectImage);
						bufferedImage.getGraphics().dispose();
					} else if (xObject instanceof PDFormXObject) {
						collectImages(((PDFormXObject) xObject).getResources(), imageList, imageXObjectList, localPath);
					}
				}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		// Positioning needs both a page and at least one collected image; otherwise the images
		// keep the sizes toImageFromFile gave them.
		if(page != null && !imageXObjectList.isEmpty()) {
			PageContentParser parser = new PageContentParser();
			parser.processPage(page);

			// The height comes from the rotation-adjusted media box, so on 90 and 270 degree pages
			// the flip uses the swapped height.
			PDRectangle pdBox = PdfExtractor.rotatedMediaBox(page);
			for(int i=0;i<imageXObjectList.size();i++) {
				PDImageXObject xObjectImage = imageXObjectList.get(i);
				float[] imageBounds = parser.getImageBounds(xObjectImage);
				ImageData image = imageList.get(i);

				// Bounds are read as x, y, width, height in points from a bottom-left origin, and
				// the top edge is pageHeight - h - y. For example, on an 842 pt page an image at y
				// 100 with height 200 gets top 542 pt before conversion to millimetres. Images not
				// found in the content get zero width and height.
				if(imageBounds != null && imageBounds.length > 0) {
					float x = imageBounds[0];
					float y = imageBounds[1];
					float w = imageBounds[2];
					float h = imageBounds[3];

					image.setPosition(Position.Absolute)
							.setX(PdfGeometry.toMillimeter(x))
							.setY(PdfGeometry.toMillimeter(pdBox.getHeight() - h - y))
							.setWidth(PdfGeometry.toMillimeter(w))
							.setHeight(PdfGeometry.toMillimeter(h));

				}else{
					image.setWidth(0.0).setHeight(0.0);
				}
			}
		}

		return imageList;
	}

	/**
	 * Builds localPath/images/imageName and requires the normalized absolute result to lie
	 * strictly inside the images directory; the path is returned unnormalized. For example,
	 * "Image_../../x.png" normalizes to localPath/x.png and is refused with an IOException, and so
	 * is a name resolving to the directory itself.
	 */
	private static Path resolveImagePath(String localPath, String imageName) throws IOException {
		Path imagesDir = Paths.get(localPath, IMAGES_DIR).toAbsolutePath().normalize();
		Path imageFilePath = Paths.get(localPath, IMAGES_DIR, imageName);
		Path normalized = imageFilePath.toAbsolutePath().normalize();
		if (!normalized.startsWith(imagesDir) || normalized.equals(imagesDir)) {
			throw new IOException("Invalid image name: " + imageName);
		}
		return imageFilePath;
	}

	/**
	 * Recursive helper for the first phase of extractImages: it writes images from nested form
	 * resources into the same two lists in the same order, without positioning them.
	 */
	private static void collectImages(PDResources pdResources, List<ImageData> imageList, List<PDImageXObject> imageXObjectList, String localPath) {
		if(pdResources ==null){
			return;
		}
		for (COSName name : pdResources.getXObjectNames()) {
			try {
				PDXObject xObject = pdResources.getXObject(name);
				if (xObject != null) {
					if (xObject instanceof PDImageXObject) {
						PDImageXObject xObjectImage = (PDImageXObject) xObject;
						String suffix = xObjectImage.getSuffix();
						BufferedImage bufferedImage = xObjectImage.getImage();
						String imageName = IMAGE_PREFIX + name + "." + suffix;
						Path imageFilePath = resolveImagePath(localPath, imageName);
						File imageFile = imageFilePath.toFile();
						if (!imageFile.exists()){
							FileUtils.forceMkdirParent(imageFile);
						}
						ImageIO.write(bufferedImage, suffix, imageFile);
						ImageData image = PdfModelConverter.toImageFromFile(xObjectImage.getWidth(), xObjectImage.getHeight(), imageFilePath);

						imageList.add(image);
						imageXObjectList.add(xObjectImage);
						bufferedImage.getGraphics().dispose();
					} else if (xObject instanceof PDFormXObject) {
						collectImages(((PDFormXObject) xObject).getResources(), imageList, imageXObjectList, localPath);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析图形的样式
	 * @param pdContentStream 内容流
	 * @param pageRotation 页面旋转角度
	 */
	public static List<PathElement> parseGraphics(PDContentStream pdContentStream, int pageRotation, org.norrilia.layout.PageBox pageBox, boolean containsText, org.norrilia.core.style.stroke.ShapeProps initGraphicsState) throws IOException {
		// The page size arrives in millimetres and is converted back to points, so rotatePoint
		// works in the same units as the content-stream operands.
		float pageWidth = PdfGeometry.toFloatPoints(pageBox.getWidth().floatValue());
		float pageHeight = PdfGeometry.toFloatPoints(pageBox.getHeight().floatValue());
		// The whole stream is tokenized at once. Each operator's operands come just before it in
		// the token list, so every branch reads its operands at fixed negative offsets from j.
		PDFStreamParser parser = new PDFStreamParser(pdContentStream);
		parser.parse();
		List tokens = parser.getTokens();
		List<PathElement> pathElements = new ArrayList<PathElement>();
		boolean isBDC = false;
		boolean isBMC = false;
		org.norrilia.core.style.color.value.ColorValue mcStrokingColor = null;
		org.norrilia.core.style.color.value.ColorValue mcNonStrokingColor = null;
		PathElement pathElement = null;
		// The caller's initial state becomes the state of the first path opened and is changed in
		// place. After a paint or n operator the state is set to null, so later paths start with
		// fresh ShapeProps.
		org.norrilia.core.style.stroke.ShapeProps graphicsState = initGraphicsState;
		boolean inTextBlock = false;
		Matrix ctm = new Matrix();
		List<Matrix> ctmStack = new ArrayList<Matrix>();
		// Only Operator tokens trigger work; operand tokens are passed over until their operator
		// is reached.
		for (int j = 0; j < tokens.size(); j++) {

			Object token = tokens.get(j);

			if (token instanceof Operator) {
				String operatorName = ((Operator) token).getName();
				
				//描边/非描边颜色
				if ("sc".equals(operatorName) || "SC".equals(operatorName))
				{
					// When containsText is false, colour and matrix operators between BT and ET
					// are ignored, so text colours are not applied to paths.
					if(!containsText && inTextBlock) {
						continue;
					}
					
					// A colour operator opens a path element when none is open, so a colour set
					// before m or re belongs to the next path.
					if(pathElement == null){
						pathElement = new PathElement();
						if(graphicsState == null){
							graphicsState = new org.norrilia.core.style.stroke.ShapeProps();
						}
						pathElement.setGraphicsState(graphicsState);
					}
					
					// Colour operands are the tokens since the previous operator, scaled from 0..1
					// to 0..255; e.g. 0.5 becomes 127 after truncation. One operand is gray, three
					// are RGB; four (CMYK) are left unread like k and K.
					int count = 0;
					while (j - count > 0 && !(tokens.get(j - count - 1) instanceof Operator)) {
						count++;
					}
					if (count != 1 && count != 3) {
						continue;
					}
					float m = toFloat(tokens.get(j - count)) * 255;
					// With a single operand, m, n and o all read the same token. For example, "0.5
					// sc" gives (127,127,127).
					float n = toFloat(tokens.get(count == 3 ? j - 2 : j - 1)) * 255;
					float o = toFloat(tokens.get(j - 1)) * 255;
					// The colour is written into the open path's own state, which is the state the
					// next paint operator adds with the path.
					graphicsState = pathElement.getGraphicsState(); 
					org.norrilia.core.style.color.value.ColorValue color = org.norrilia.core.style.color.value.ColorValue.of((int) m, (int) n, (int) o);
					if("sc".equals(operatorName)){
						graphicsState.setFillColor(color);
					}else if("SC".equals(operatorName)){
						graphicsState.setStrokeColor(color);
					}
					
					// Only BMC marked content remembers colours here. A later re inside marked
					// content with no open path reuses them.
					if(isBMC){
						if("sc".equals(operatorName)){
							mcNonStrokingColor = color;
						}else if("SC".equals(operatorName)){
							mcStrokingColor = color;
						}
					}
				} else if ("rg".equals(operatorName) || "RG".equals(operatorName))
				{
					if(!containsText && inTextBlock) {
						continue;
					}
					
					if(pathElement == null){
						pathElement = new PathElement();
						if(graphicsState == null){
							graphicsState = new org.norrilia.core.style.stroke.ShapeProps();
						}
						pathElement.setGraphicsState(graphicsState);
					}
					
					// Exactly three operands are read. For example, "1 0 0 rg" gives fill
					// (255,0,0).
					float m = toFloat(tokens.get(j - 3)) * 255;
					float n = toFloat(tokens.get(j - 2)) * 255;
					float o = toFloat(tokens.get(j - 1)) * 255;
					graphicsState = pathElement.getGraphicsState(); 
					org.norrilia.core.style.color.value.ColorValue color = org.norrilia.core.style.color.value.ColorValue.of((int) m, (int) n, (int) o);
										
					if("rg".equals(operatorName)){
						graphicsState.setFillColor(color);
					}else if("RG".equals(operatorName)){
						graphicsState.setStrokeColor(color);
					}
					
					if(isBMC){
						if("rg".equals(operatorName)){
							mcNonStrokingColor = color;
						}else if("RG".equals(operatorName)){
							mcStrokingColor = color;
						}
					}
				} else if ("g".equals(operatorName) || "G".equals(operatorName))
				{
					if(!containsText && inTextBlock) {
						continue;
					}
					
					if(pathElement == null){
						pathElement = new PathElement();
						if(graphicsState == null){
							graphicsState = new org.norrilia.core.style.stroke.ShapeProps();
						}
						pathElement.setGraphicsState(graphicsState);
					}
						
					// The gray level is scaled and truncated. For example, "0.25 g" gives
					// (63,63,63).
					float m = toFloat(tokens.get(j - 1));
					graphicsState = pathElement.getGraphicsState(); 
					int gray = (int)(m * 255);
					org.norrilia.core.style.color.value.ColorValue color = org.norrilia.core.style.color.value.ColorValue.of(gray, gray, gray);
					if("g".equals(operatorName)){
						graphicsState.setFillColor(color);
					}else if("G".equals(operatorName)){
						graphicsState.setStrokeColor(color);
					}
					
					if(isBMC){
						if("g".equals(operatorName)){
							mcNonStrokingColor = color;
						}else if("G".equals(operatorName)){
							mcStrokingColor = color;
						}
					}
				} else if ("k".equals(operatorName) || "K".equals(operatorName))
				{
					// CMYK colours set no colour on the path; only the text-block skip applies.
					if(!containsText && inTextBlock) {
						continue;
					}
				} else if ("cs".equals(operatorName) || "CS".equals(operatorName))
				{
					if(!containsText && inTextBlock) {
						continue;
					}
					
					// cs and CS open a path the same way colour operators do, so a following
					// colour has somewhere to go.
					if(pathElement == null){
						pathElement = new PathElement();
						if(graphicsState == null){
							graphicsState = new org.norrilia.core.style.stroke.ShapeProps();
						}
						pathElement.setGraphicsState(graphicsState);
					}
					
					COSName colorSpace = (COSName) tokens.get(j - 1);
					toColorSpace(colorSpace);
				} else if ("BDC".equals(operatorName))
				{
					// The two marked-content flags are not counted per level. A single EMC clears
					// both, so BMC ... BDC ... EMC leaves neither set even though the outer BMC is
					// still open.
					isBDC = true;
				} else if ("BMC".equals(operatorName))
				{
					isBMC = true;
				} else if ("EMC".equals(operatorName))
				{
					if (isBDC) {
						isBDC = false;
					}
					if (isBMC) {
						isBMC = false;
					}
				} else if ("w".equals(operatorName))
				{
					// The line width is stored in millimetres; buildBounds later uses it to pad
					// every side of the path box.
					if(pathElement == null) {
						pathElement = new PathElement();
						if(graphicsState == null){
							graphicsState = new org.norrilia.core.style.stroke.ShapeProps();
						}
						pathElement.setGraphicsState(graphicsState);
					}
					graphicsState = pathElement.getGraphicsState();
					graphicsState.setLineWidth(PdfGeometry.toMillimeter(toFloat(tokens.get(j - 1))));
				} else if ("re".equals(operatorName))
				{
					// Inside marked content that has remembered colours and no open path, a
					// rectangle starts a new path seeded with copies of those colours. Copies keep
					// later changes on this path from altering the stored colours.
					if((isBMC || isBDC) && (mcStrokingColor != null || mcNonStrokingColor != null) && pathElement == null) {
						pathElement = new PathElement();
						if(graphicsState == null){
							graphicsState = new org.norrilia.core.style.stroke.ShapeProps();
						}
						
						if(mcStrokingColor != null) {
							org.norrilia.core.style.color.value.ColorValue color = copyColor(mcStrokingColor);
							if(color != null) {
								graphicsState.setStrokeColor(color);
							}
						}
						if(mcNonStrokingColor != null) {
							org.norrilia.core.style.color.value.ColorValue color = copyColor(mcNonStrokingColor);
							if(color != null) {
								graphicsState.setFillColor(color);
							}
						}
						pathElement.setGraphicsState(graphicsState);
					}
					
					// A rectangle with no open path and no marked-content colours is dropped.
					if (pathElement == null) {
						continue;
					}
					if (pathElement.getAbbreviatedData() == null) {
						pathElement.setAbbreviatedData(new ArrayList<Double>());
					}
					// The operands are x, y, width and height; the rectangle is stored as a closed
					// polygon of five points starting and ending at the first corner. For example,
					// "0 0 10 20 re" on an unrotated 842 pt page with identity matrix gives the
					// points (0,842),(10,842),(10,822),(0,822),(0,842) in points before conversion
					// to millimetres.
					float x = toFloat(tokens.get(j - 4));
					float y = toFloat(tokens.get(j - 3));
					float w = toFloat(tokens.get(j - 2));
					float h = toFloat(tokens.get(j - 1));
					float[] coord1 = rotatePoint(ctm, x, y, pageWidth, pageHeight, pageRotation);
					float newX = coord1[0];
					float newY = coord1[1];
					float[] coord2 = rotatePoint(ctm, x + w, y + h, pageWidth, pageHeight, pageRotation);
					float oppositeX = coord2[0];
					float oppositeY = coord2[1];

					double startX = PdfGeometry.toMillimeter(newX);
					double startY = PdfGeometry.toMillimeter(newY);
					double endX = PdfGeometry.toMillimeter(oppositeX);
					double endY = PdfGeometry.toMillimeter(oppositeY);
					List<Double> abbreviatedData = pathElement.getAbbreviatedData();
					abbreviatedData.add(startX);
					abbreviatedData.add(startY);
					abbreviatedData.add(endX);
					abbreviatedData.add(startY);
					abbreviatedData.add(endX);
					abbreviatedData.add(endY);
					abbreviatedData.add(startX);
					abbreviatedData.add(endY);
					abbreviatedData.add(startX);
					abbreviatedData.add(startY);
					
					// The boundary is recomputed after each rectangle, so it covers every
					// rectangle added to the same path.
					pathElement.setBoundary(buildBounds(pathElement.getAbbreviatedData(), pathElement.getGraphicsState().getLineWidth()));
				} else if ("W*".equals(operatorName) || "W".equals(operatorName)) {
					// 裁剪路径不处理
				} else if ("n".equals(operatorName))
				{
					// n ends the path without painting it, so the open path and its state are
					// discarded. Clip paths written as "W n" are therefore never output.
					if (pathElement != null) {
						pathElement = null;
					}
					if (graphicsState != null) {
						graphicsState = null;
					}
				} else if ("Q".equals(operatorName))
				{
					if(!containsText && inTextBlock) {
						continue;
					}
					// Q restores only the transformation matrix. With an empty stack the current
					// matrix stays as it is.
					if (!ctmStack.isEmpty()) {
						ctm = ctmStack.remove(ctmStack.size() - 1);
					}
				} else if ("cm".equals(operatorName))
				{
					if(!containsText && inTextBlock) {
						continue;
					}
					// The operand matrix is multiplied before the current one, which is the PDF
					// concatenation order. For example, "1 0 0 1 10 20 cm" on an identity matrix
					// shifts later points by (10,20).
					ctm = new Matrix(toFloat(tokens.get(j - 6)), toFloat(tokens.get(j - 5)), toFloat(tokens.get(j - 4)),
							toFloat(tokens.get(j - 3)), toFloat(tokens.get(j - 2)), toFloat(tokens.get(j - 1))).multiply(ctm);
				} else if ("q".equals(operatorName))
				{
					// q saves the transformation matrix for Q and snapshots the open path's colours
					// into the marked-content colours; Q restores only the matrix.
					ctmStack.add(ctm);
					if(pathElement != null) {
						graphicsState = pathElement.getGraphicsState();
						if(graphicsState.getStrokeColor() != null) {
							mcStrokingColor = graphicsState.getStrokeColor();
						}
						if(graphicsState.getFillColor() != null) {
							mcNonStrokingColor = graphicsState.getFillColor();
						}
					}
				} else if ("B*".equals(operatorName) || "B".equals(operatorName) || "b*".equals(operatorName) || "b".equals(operatorName) || "f*".equals(operatorName) || "f".equals(operatorName))
				{
					// Fill and fill-stroke operators with no open path are ignored. Starred forms
					// set the even-odd rule; unstarred forms keep the path's default rule.
					if(pathElement != null) {
						if("B*".equals(operatorName) || "b*".equals(operatorName) || "f*".equals(operatorName)) {
							pathElement.setRule(org.norrilia.core.graph.path.FillRule.Even_Odd);
						}
						// A path opened only by a colour or width operator has no point list; it
						// is still added, but without a boundary.
						if (pathElement.getAbbreviatedData() != null) {
							pathElement.setBoundary(buildBounds(pathElement.getAbbreviatedData(), pathElement.getGraphicsState().getLineWidth()));
						}
						pathElements.add(pathElement);
						pathElement = null;
						graphicsState = null;
					}
				} else if ("m".equals(operatorName))
				{
					// m opens a path when needed. Each point passes through the current matrix,
					// then the page-rotation mapping, then the conversion to millimetres.
					if(pathElement == null) {
						pathElement = new PathElement();
						if(graphicsState == null){
							graphicsState = new org.norrilia.core.style.stroke.ShapeProps();
						}
						pathElement.setGraphicsState(graphicsState);
					}
					if (pathElement.getAbbreviatedData() == null) {
						pathElement.setAbbreviatedData(new ArrayList<Double>());
					}
					float[] coord = rotatePoint(ctm, toFloat(tokens.get(j - 2)), toFloat(tokens.get(j - 1)), pageWidth, pageHeight, pageRotation);
					double absX = PdfGeometry.toMillimeter(coord[0]);
					double absY = PdfGeometry.toMillimeter(coord[1]);
					List<Double> abbreviatedData = pathElement.getAbbreviatedData();
					abbreviatedData.add(absX);
					abbreviatedData.add(absY);
				} else if ("l".equals(operatorName))
				{
					// Line segments need an open path; without one the segment is dropped.
					if (pathElement == null) {
						continue;
					}
					float[] coord = rotatePoint(ctm, toFloat(tokens.get(j - 2)), toFloat(tokens.get(j - 1)), pageWidth, pageHeight, pageRotation);
					double absX = PdfGeometry.toMillimeter(coord[0]);
					double absY = PdfGeometry.toMillimeter(coord[1]);
					List<Double> abbreviatedData = pathElement.getAbbreviatedData();
					abbreviatedData.add(absX);
					abbreviatedData.add(absY);
				} else if ("c".equals(operatorName))
				{
					if (pathElement == null) {
						continue;
					}
					
					// All three points of the Bézier segment are appended, two controls and then
					// the end point, and the curve flag tells readers of the point list to expect
					// them.
					pathElement.setHasCurve(true);
					
					float x1 = toFloat(tokens.get(j - 6));
					float y1 = toFloat(tokens.get(j - 5));
					float x2 = toFloat(tokens.get(j - 4));
					float y2 = toFloat(tokens.get(j - 3));
					float x3 = toFloat(tokens.get(j - 2));
					float y3 = toFloat(tokens.get(j - 1));
					
					List<Double> abbreviatedData = pathElement.getAbbreviatedData();
					float[] coord = rotatePoint(ctm, x1, y1, pageWidth, pageHeight, pageRotation);
					abbreviatedData.add(PdfGeometry.toMillimeter(coord[0]));
					abbreviatedData.add(PdfGeometry.toMillimeter(coord[1]));
					coord = rotatePoint(ctm, x2, y2, pageWidth, pageHeight, pageRotation);
					abbreviatedData.add(PdfGeometry.toMillimeter(coord[0]));
					abbreviatedData.add(PdfGeometry.toMillimeter(coord[1]));
					coord = rotatePoint(ctm, x3, y3, pageWidth, pageHeight, pageRotation);
					abbreviatedData.add(PdfGeometry.toMillimeter(coord[0]));
					abbreviatedData.add(PdfGeometry.toMillimeter(coord[1]));
				} else if ("h".equals(operatorName))
				{
					// Closing with h keeps the path open, so the following S, f or B adds it with
					// its own fill rule and stroke colour.
					if (pathElement != null) {
						pathElement.setBoundary(buildBounds(pathElement.getAbbreviatedData(), pathElement.getGraphicsState().getLineWidth()));
					}
				} else if ("S".equals(operatorName) || "s".equals(operatorName))
				{
					if(pathElement != null) {
						org.norrilia.core.style.stroke.ShapeProps pathState = pathElement.getGraphicsState();
						// A stroke with no stroke colour set gets black. The path is then added
						// and the state reset, as with fills.
						if(pathState.getStrokeColor() == null) {
							pathState.setStrokeColor(org.norrilia.core.style.color.value.ColorValue.of(0, 0, 0));
						}
						pathElement.setBoundary(buildBounds(pathElement.getAbbreviatedData(), pathElement.getGraphicsState().getLineWidth()));
						pathElements.add(pathElement);
						pathElement = null;
						graphicsState = null;
					}
					continue;
				} else if ("BT".equals(operatorName))
				{
					// BT and ET only toggle a flag; nested text blocks are not counted.
					inTextBlock = true;
				} else if ("ET".equals(operatorName))
				{
					inTextBlock = false;
				}
			}
		}
		
		// Paths still open when the stream ends, never painted or ended with n, are not returned.
		return pathElements;
	}
	
	/**
	 * A plain colour is copied by value into a new ColorValue. A pattern colour is cloned and its
	 * parent cleared, so the copy is not tied to the original's owner.
	 */
	private static org.norrilia.core.style.color.value.ColorValue copyColor(org.norrilia.core.style.color.value.ColorValue colorful) {
		org.norrilia.core.style.color.pattern.PatternInfo cs = colorful.getPattern();
		if(cs == null) {
			return org.norrilia.core.style.color.value.ColorValue.of(Arrays.stream(colorful.getValue().getValues()).mapToInt(Integer::valueOf).toArray());
		} else {
			org.norrilia.core.style.color.pattern.PatternInfo cloneCs = (org.norrilia.core.style.color.pattern.PatternInfo) cs.clone();
			cloneCs.setParent(null);
			return new org.norrilia.core.style.color.value.ColorValue(cloneCs);
		}
	}
	
	/**
	 * Each x,y pair widens the box, and the border width pads every side; e.g. points
	 * (10,20),(30,20) with width 1 give w 0 replaced by 1, so the result is (9,19, 22,3).
	 */
	public static org.norrilia.layout.BoundingBox buildBounds(List<Double> pointData, double borderWidth) {
		double left = Double.MAX_VALUE;
		double top = Double.MAX_VALUE;
		double right = -Double.MAX_VALUE;
		double bottom = -Double.MAX_VALUE;
		
		// Values are read as x,y pairs. An empty list leaves the extremes at plus and minus
		// MAX_VALUE, so the result is not a finite box.
		for(int i=0; i<pointData.size(); i+=2) {
			double x = pointData.get(i);
			double y = pointData.get(i + 1);
			left = Math.min(left, x);
			top = Math.min(top, y);
			right = Math.max(right, x);
			bottom = Math.max(bottom, y);
		}
		
		double w = right - left;
		double h = bottom - top;
		
		// A zero extent on one axis, such as a horizontal or vertical line, is replaced by the
		// border width so the box is never flat before padding.
		if(Math.abs(w) < 1e-6) {
			w = borderWidth;
		}
		if(Math.abs(h) < 1e-6) {
			h = borderWidth;
		}
		org.norrilia.layout.BoundingBox boundary = new org.norrilia.layout.BoundingBox(
				PdfGeometry.round(left - borderWidth), PdfGeometry.round(top - borderWidth),
				PdfGeometry.round(w + borderWidth * 2),
				PdfGeometry.round(h + borderWidth * 2));
		
		return boundary;
	}
	
	/**
	 * Maps DeviceRGB, DeviceCMYK and DeviceGray to their types; every other name, such as a named
	 * resource colour space, maps to RGB.
	 */
	private static org.norrilia.core.style.color.space.ColorSpaceType toColorSpace(COSName colorSpace){
		String colorSpaceName = colorSpace.getName();
		org.norrilia.core.style.color.space.ColorSpaceType colorSpaceType;
		if(colorSpaceName.equals(DEVICE_RGB)){
			colorSpaceType = org.norrilia.core.style.color.space.ColorSpaceType.RGB;
		}else if(colorSpaceName.equals(DEVICE_CMYK)){
			colorSpaceType = org.norrilia.core.style.color.space.ColorSpaceType.CMYK;
		}else if(colorSpaceName.equals(DEVICE_GRAY)){
			colorSpaceType = org.norrilia.core.style.color.space.ColorSpaceType.GRAY;
		} else{
			colorSpaceType = org.norrilia.core.style.color.space.ColorSpaceType.RGB;
		}
		
		return colorSpaceType;
	}

	/**
	 * Integer and real operands convert to float; any other token, such as a name or array, reads
	 * as 0.
	 */
	private static float toFloat(Object operand) {
		if(operand instanceof COSInteger) {
			COSInteger f = (COSInteger)operand;
			return f.floatValue();
		}
		
		if(operand instanceof COSFloat) {
			COSFloat f = (COSFloat)operand;
			return f.floatValue();
		}
		
		return 0;
	}
	
	/**
	 * The point is first mapped through the current matrix and then through the page-rotation
	 * mapping.
	 */
	private static float[] rotatePoint(Matrix ctm, float x, float y, float w, float h, int rotation) {
		Point2D.Float point = ctm.transformPoint(x, y);
		return rotatePoint(point.x, point.y, w, h, rotation);
	}

	/**
	 * Maps bottom-left PDF coordinates into top-left page coordinates according to page rotation.
	 * At 0 degrees (100,700) on an 842 pt page becomes (100,142). At 90 the axes swap, at 270 the
	 * result is (w-y, h-x), and at 180 x is mirrored while y stays as given, since h-(h-y) equals
	 * y. Any other rotation returns (0,0).
	 */
	public static float[] rotatePoint(float x, float y, float w, float h, int rotation) {
		float[] point = new float[2];

		if (rotation == 0) {
			point[0] = x;
			point[1] = h - y;
		} else if (rotation == 90) {
			point[0] = y;
			point[1] = x;
		} else if (rotation == 180) {
			point[0] = w - x;
			point[1] = h - (h-y);
		} else if (rotation == 270) {
			point[0] = w - y;
			point[1] = h - x;
		}
		
		return point;
	}

	/**
	 * Registers each annotation that has an action or a link destination as a text-stripper region
	 * named by its index, then runs the stripper once. The result maps each region's trimmed text
	 * to its rectangle, action and destination. Annotations whose text is equal after trimming
	 * share one key, so the later annotation replaces the earlier one; for example, several links
	 * with empty text all map to "".
	 */
	public static Map<String, Map<String, Object>> extractAnnotationRegions(PDPage page) throws IOException {

		Map<String, Map<String,Object>> ret = new HashMap<>();
		Map<Integer, PDRectangle> pdRectangleMap = new HashMap<>();
		//create a stripper that will do our region-matching
		PDFTextStripperByArea stripper = new PDFTextStripperByArea();

		List<PDAnnotation> annotations = page.getAnnotations();
		// Called for its effect on the page's media box; the returned box is not kept.
		rotatedMediaBox(page);
		int rotation = page.getRotation();
		for (int i = 0; i < annotations.size(); i++) {
			PDAnnotation pdAnnotation = annotations.get(i);
			boolean hasTarget = false;
			PDAction pdAction = getAnnotationAction(pdAnnotation);
			if (pdAction != null) {
				hasTarget = true;
			}
			else {
				if (pdAnnotation instanceof PDAnnotationLink) {
					PDAnnotationLink pdAnotationl = (PDAnnotationLink) pdAnnotation;
					if (pdAnotationl.getDestination() != null) {
						hasTarget = true;
					}
				}
			}
			if (hasTarget) {
				PDRectangle rect = pdAnnotation.getRectangle();
				float x = rect.getLowerLeftX();
				float y = rect.getUpperRightY();
				float width = rect.getWidth();
				float height = rect.getHeight();
				// Region y is measured from the top only on unrotated pages, using the upper edge.
				// For example, an upper y of 800 on an 842 pt page becomes 42; on rotated pages
				// the PDF y is passed unchanged.
				if (rotation == 0) {
					PDRectangle pageBox = page.getMediaBox();
					y = pageBox.getHeight() - y;
				}
				Rectangle2D.Float awtRect = new Rectangle2D.Float( x,y,width,height);
				stripper.addRegion( ""+i, awtRect );
				// The annotation's own rectangle is overwritten with the converted values, and
				// that same object is what the result map stores.
				org.norrilia.core.basic.Rect ofdRect = PdfModelConverter.toRect(rect, false);
				rect.setLowerLeftX(ofdRect.getX().floatValue());
				rect.setLowerLeftY(ofdRect.getY().floatValue());
				rect.setUpperRightX(ofdRect.getX().floatValue() + ofdRect.getWidth().floatValue());
				rect.setUpperRightY(ofdRect.getY().floatValue() + ofdRect.getHeight().floatValue());
				pdRectangleMap.put(i, rect);
			}
		}

		//run the stripper
		stripper.extractRegions( page );

		// The second pass repeats the target test from the first pass, so both passes choose the
		// same indexes. For action annotations the destination stays null.
		for (int i = 0; i < annotations.size(); i++) {
			PDAnnotation pdAnnotation = annotations.get(i);
			PDAction action = getAnnotationAction(pdAnnotation);
			PDDestination dest = null;
			boolean hasTarget = false;
			if (action == null) {
				if (pdAnnotation instanceof PDAnnotationLink) {
					PDAnnotationLink link = (PDAnnotationLink) pdAnnotation;
					dest = link.getDestination();
					if (dest != null) {
						hasTarget = true;
					}
				}
			}
			else {
				hasTarget = true;
			}

			if (hasTarget) {
				String cont = stripper.getTextForRegion( ""+i );
				Map<String,Object> abstractData = new HashMap<>();
				abstractData.put("rectangle",pdRectangleMap.get(i));
				abstractData.put("action", action);
				abstractData.put("destination", dest);
				ret.put(cont.trim(), abstractData);
			}
		}

		return ret;
	}

	/**
	 * Reflection looks only at getAction methods declared on the annotation's own class, not
	 * inherited ones, and accepts only a return type of exactly PDAction. A missing method, an
	 * inaccessible method or an exception thrown by the call all yield null.
	 */
	private static PDAction getAnnotationAction(PDAnnotation pdAnnotation) {
		try {
			Method getAction = pdAnnotation.getClass().getDeclaredMethod("getAction");
			if (!getAction.getReturnType().equals(PDAction.class)) {
				return null;
			}
			PDAction result = (PDAction) getAction.invoke(pdAnnotation);
			if (result == null) {
				return null;
			}
			return result;
		} catch (NoSuchMethodException ex) {
			return null;
		} catch (IllegalAccessException ex) {
			return null;
		} catch (InvocationTargetException ex) {
			return null;
		}
	}

	/**
	 * Two glyph states match when both font names are non-null and equal and their rendering
	 * modes, fill colours and stroke colours have equal string forms. Font size is not compared
	 * here; buildTextRuns checks it separately.
	 */
	public static boolean sameTextStyle(PDGraphicsState g1, PDGraphicsState g2) {
		PDTextState t1 = g1.getTextState();
		PDTextState t2 = g2.getTextState();
		if (null == t1.getFont().getName() || null == t2.getFont().getName()
				|| !t1.getRenderingMode().toString().equals(t2.getRenderingMode().toString())
				|| !t1.getFont().getName().equals(t2.getFont().getName())
				|| !g1.getNonStrokingColor().toString().equals(g2.getNonStrokingColor().toString())
				|| !g1.getStrokingColor().toString().equals(g2.getStrokingColor().toString())
		) {
			return false;
		}
		return true;
	}

	/**
	 * 生成文字显示对象
	 * 
	 * @param textPositionList 文字位置
	 * @param gstates 与文字位置一一对应的图形状态
	 * @param fontMap 字体名到字体信息的映射
	 * @throws IOException
	 */
	public static List<TextRun> buildTextRuns(List<TextPosition> textPositionList, List<PDGraphicsState> gstates,
			Map<String, org.norrilia.font.FontResource> fontMap, IdSource idsource, PDPage page) throws IOException {
		// Walks the positions in order and grows a run while the next glyph matches the current
		// one in style, baseline and size. At a break, or at the end of the list, the run is
		// emitted as a TextRun and every accumulator is reset. gstates must be index-aligned with
		// textPositionList and at least as long.
		List<TextRun> textRuns = new ArrayList<TextRun>();
		StringBuilder stextRun = null;
		List<Float> textCoordX = null;
		List<Float> textCoordY = null;
		List<Integer> glyphIdList = null;
		float ndirTextOffsetX = 0;
		float ndirTextOffsetY = 0;
		float textOriginX = 0;
		// A font size of 0 means no run size is fixed yet, so the first comparison in a run
		// accepts any size.
		double fontSize = 0;
		float nfFontSize1 = 0;
		float textFontSize = 0;
		PDGraphicsState gs = null;
		Matrix textMatrix = null;
		float xAdj = 0;
		float yAdj = 0;
		boolean hasSubText = false;
		boolean complete = false;
		TextPosition curTextPosition = null;
		TextPosition nextTextPosition = null;
		float dir = 0;
		int nSize = textPositionList.size();
		for (int i = 0; i < nSize; i++) {
			TextPosition textPosition = textPositionList.get(i);
			PDGraphicsState gstate = gstates.get(i);
			PDFont font = gstate.getTextState().getFont();
			float y = textPosition.getEndY();
			// Each position is compared with the one after it; the last position is handled by the
			// else-if branch below.
			if (i != nSize - 1) {
				TextPosition nextTextPosition1 = textPositionList.get(i + 1);
				PDGraphicsState gstate1 = gstates.get(i + 1);
				PDFont nextFont = gstate1.getTextState().getFont();
				float y_1 = nextTextPosition1.getEndY();
				// Baselines match when their EndY values differ by less than 1e-6. The next
				// glyph's float size is compared exactly with the run's size.
				if (sameTextStyle(gstate, gstate1) && Math.abs(y - y_1) < 0.000001
						&& (nextTextPosition1.getFontSize() == fontSize || fontSize == 0)) {
					// The first match seeds the run with the current glyph; later matches only
					// append the next glyph.
					if (stextRun == null) {
						stextRun = new StringBuilder();
						String unicode = textPosition.getUnicode();
						// Embedded-font glyphs whose text is empty or made only of control
						// characters or &, < or > are replaced by NBSP_MARKER.
						if (font != null && font.isEmbedded() && isSimpleText(unicode)) {
							unicode = NBSP_MARKER;
						}
						stextRun.append(unicode);
						glyphIdList = new ArrayList<Integer>();
						// Only the first character code of the glyph is mapped to a glyph id;
						// codeToGid may return null, and then no id is added.
						int code = textPosition.getCharacterCodes()[0];
						Integer gid = codeToGid(code, font);
						if (gid != null) {
							glyphIdList.add(gid);
						}
						
						// Vertical writing (direction other than 0 or 180) records glyph heights
						// in textCoordY and grows the Y extent; horizontal writing starts the
						// textCoordX list of advances.
						float firstDir = textPosition.getDir();
						if (firstDir != 0 && firstDir != 180) {
							textCoordY = new ArrayList<Float>();
							textCoordY.add(textPosition.getHeightDir());
							ndirTextOffsetY += textPosition.getHeightDir() + textPosition.getWidthOfSpace();
						} else {
							textCoordX = new ArrayList<Float>();
						}
					}
					
					nextTextPosition = nextTextPosition1;
					String unicode = nextTextPosition1.getUnicode();
					if (nextFont != null && nextFont.isEmbedded() && isSimpleText(unicode)) {
						unicode = NBSP_MARKER;
					}
					stextRun.append(unicode);
					int code = nextTextPosition1.getCharacterCodes()[0];
					Integer gid = codeToGid(code, nextFont);
					if (gid != null) {
						glyphIdList.add(gid);
					}
					dir = nextTextPosition1.getDir();
					if (dir != 0 && dir != 180) {
						if (textCoordY != null)
							textCoordY.add(nextTextPosition1.getHeightDir());
						ndirTextOffsetY += nextTextPosition1.getHeightDir() + nextTextPosition1.getWidthOfSpace();
					} else {
						// The advance is measured from the glyph at index i to the next glyph, so
						// each entry is a step between neighbours. For example, glyphs at x 100,
						// 106 and 113 give advances 6 and 7.
						float nDisNextTextToFirst = nextTextPosition1.getX() - textPosition.getX();
						if (textCoordX != null) {
							textCoordX.add(Float.valueOf(nDisNextTextToFirst));
						}
					}

					// The run's start data is fixed only once per run: the first glyph, its text
					// matrix, its sizes and its direction-adjusted position.
					if (gs == null) {
						curTextPosition = textPosition;
						gs = gstate;
						textMatrix = textPosition.getTextMatrix();
						float charFontSize = textPosition.getFontSize();
						fontSize = charFontSize;
						float fontSizeInPt = textPosition.getFontSizeInPt();
						// If the point size is below 1, or more than 1.1 times the rounded space
						// width plus height, that rounded sum is used instead. For example, space
						// 3 plus height 7 gives 10, so a reported size of 12 (above 11) becomes
						// 10.
						float nfIntHeight = Math.round(textPosition.getWidthOfSpace() + textPosition.getHeight());
						if (fontSizeInPt < 1 || nfIntHeight * 1.1 < fontSizeInPt) {
							fontSizeInPt = Math.round(textPosition.getWidthOfSpace() + textPosition.getHeight());
							charFontSize = fontSizeInPt;
						}
						textFontSize = fontSizeInPt;
						xAdj = textPosition.getXDirAdj();
						yAdj = textPosition.getYDirAdj();
						// Same rule as in the single-glyph branch. For example, a glyph size of 1
						// with a point size of 12 gives 13.
						if (Math.abs(charFontSize - fontSizeInPt) < 0.000001) {
							nfFontSize1 = fontSizeInPt;
						} else if (charFontSize < fontSizeInPt) {
							nfFontSize1 = charFontSize + fontSizeInPt;
						} else {
							nfFontSize1 = fontSizeInPt;
						}

						dir = textPosition.getDir();
						// For vertical runs the X offset takes textOriginX, which is 0 here. For
						// horizontal runs the height is the derived size plus the space width.
						if (dir != 0 && dir != 180) {
							ndirTextOffsetX = textOriginX;
						} else {
							ndirTextOffsetY = nfFontSize1 + textPosition.getWidthOfSpace();
						}
					}
					// When the next glyph is the last one, the run is closed now. The complete
					// flag stops that last glyph from being emitted again on its own turn.
					if (i + 1 == nSize - 1) {
						hasSubText = true;
						complete = true;
					}
				} else {
					// A mismatch with the next glyph closes the run at the current glyph, or emits
					// the current glyph alone if no run is open.
					hasSubText = true;
				}

			} else if (!complete) {
				hasSubText = true;
			}

			if (hasSubText) {
				// With no accumulated run, the current glyph alone becomes the run. Vertical text
				// here takes the raw x and y instead of the direction-adjusted values.
				if (gs == null) {
					curTextPosition = textPosition;
					nextTextPosition = textPosition;
					gs = gstate;
					PDFont nPdFont = gstate.getTextState().getFont();
					textMatrix = textPosition.getTextMatrix();
					stextRun = new StringBuilder();
					String unicode = textPosition.getUnicode();
					if (nPdFont.isEmbedded() && isSimpleText(unicode)) {
						unicode = NBSP_MARKER;
					}
					stextRun.append(unicode);
					
					glyphIdList = new ArrayList<Integer>();
					int code = textPosition.getCharacterCodes()[0];
					Integer gid = codeToGid(code, nPdFont);
					if (gid != null) {
						glyphIdList.add(gid);
					}
					xAdj = textPosition.getXDirAdj();
					yAdj = textPosition.getYDirAdj();
					float charFontSize = textPosition.getFontSize();
					float fontSizeInPt = textPosition.getFontSizeInPt();
					float nfIntHeight = Math.round(textPosition.getWidthOfSpace() + textPosition.getHeight());
					if (fontSizeInPt < 1 || nfIntHeight * 1.1 < fontSizeInPt) {
						fontSizeInPt = Math.round(textPosition.getWidthOfSpace() + textPosition.getHeight());
						charFontSize = fontSizeInPt;
					}
					textFontSize = fontSizeInPt;
					// 字号与字高相同时，以字高为准
					if (Math.abs(charFontSize - fontSizeInPt) < 0.000001) {
						nfFontSize1 = fontSizeInPt;
					// 字号小于字高时，取两者之和
					} else if (charFontSize < fontSizeInPt) {
						nfFontSize1 = charFontSize + fontSizeInPt;
					// 否则以字高为准
					} else {
						nfFontSize1 = fontSizeInPt;
					}

					dir = textPosition.getDir();
					if (dir != 0 && dir != 180) {
						xAdj = textPosition.getX();
						yAdj = textPosition.getY();
						ndirTextOffsetY = nfFontSize1 + textPosition.getWidthOfSpace();
					} else {
						ndirTextOffsetY = nfFontSize1 + textPosition.getWidthOfSpace();
					}
					// 文本矩阵有倾斜时，按倾斜量加上空格宽度
					if (textMatrix.getShearX() != 0
							&& textMatrix.getScaleY() != 0) {
						ndirTextOffsetX += Math.abs(textMatrix.getShearX())
								* textPosition.getWidthOfSpace();
						ndirTextOffsetY += Math.abs(textMatrix.getShearY())
								* textPosition.getWidthOfSpace();
					}
				}
				// A run is emitted only when its font name is a key of fontMap; otherwise its
				// glyphs produce no TextRun. If the mapped entry's hash differs from this font
				// object's hash, the font info is rebuilt from the font object.
				String resSrc = gs.getTextState().getFont().getName();
				if (resSrc != null && fontMap.containsKey(resSrc)) {
					String fontName = resSrc;
					org.norrilia.font.FontResource fontInfo = fontMap.get(fontName);
					if(gs.getTextState().getFont().hashCode() != fontInfo.getFontHash()){
						fontInfo = buildFontInfo(gs.getTextState().getFont(), null);
					}
					
					float w = 0;
					// 90 或 270 度的文字以 EndY 计算宽度
					if (dir != 90 && dir != 270) {
						// Width spans from the first glyph's x to the last glyph's end x; for 90
						// or 270 degrees, from the first glyph's y to the last glyph's end y.
						w = ndirTextOffsetX + (nextTextPosition.getEndX() - curTextPosition.getX()); // 宽度
					} else {
						w = ndirTextOffsetX + Math.abs(nextTextPosition.getEndY() - curTextPosition.getTextMatrix().getTranslateY()); // 宽度
					}
					org.norrilia.core.text.object.TextObject textObject = new org.norrilia.core.text.object.TextObject();
					
					// The box starts at the adjusted x, with its top at yAdj minus the derived
					// size and its height from the accumulated Y extent. For example, yAdj 700,
					// size 12 and space 3 give top 688 and height 15 pt before conversion to
					// millimetres.
					textObject.setBoundary(PdfGeometry.toMillimeter(xAdj),// x
							PdfGeometry.toMillimeter(yAdj - nfFontSize1),// y
							PdfGeometry.toMillimeter(w),// width
							PdfGeometry.toMillimeter(ndirTextOffsetY));
					
					// This size is then replaced by the result of fitFontSize, which receives it
					// together with the box width and the run text.
					textObject.setSize(PdfGeometry.toMillimeter(textFontSize));
					
					//设置字号
					textObject.setSize(DocumentUtil.fitFontSize(textObject.getSize().doubleValue(), textObject.getBoundary().getWidth().doubleValue(), true, stextRun.toString()));
					
					applyTextStyle(gs, textObject, idsource, page, textMatrix, dir);
					
					// The text code's x is the run origin, which is 0, and its y is the derived
					// size, which places the baseline below the box top.
					org.norrilia.core.text.TextCode textInfo = createTextInfo(stextRun.toString(), textOriginX, nfFontSize1, textCoordX, textCoordY);
					textObject.addTextCode(textInfo);
					TextRun textRun = new TextRun();
					textRun.setTextObject(textObject);
					textRun.setFont(fontInfo);
					
					org.norrilia.core.basic.NumberList glyphIDs = new org.norrilia.core.basic.NumberList();
					for(Integer gid : glyphIdList){
						glyphIDs.addValue(String.valueOf(gid));
					}
					textRun.setGlyphIds(glyphIDs);
					
					textRuns.add(textRun);
				}

				// Every accumulator except complete is reset, so the next glyph starts a fresh
				// run.
				hasSubText = false;
				stextRun = null;
				ndirTextOffsetX = 0;
				xAdj = 0;
				yAdj = 0;
				textOriginX = 0;
				nfFontSize1 = 0;
				gs = null;
				textMatrix = null;
				textFontSize = 0;
				ndirTextOffsetY = 0;
				textCoordX = null;
				textCoordY = null;
				dir = 0;
				glyphIdList = null;
				curTextPosition = null;
				nextTextPosition = null;
				fontSize = 0;
			}
		}
		return textRuns;
	}
	
	/**
	 * 字符串全部由控制字符或 &amp;、&lt;、&gt; 组成时返回 true
	 */
	private static boolean isSimpleText(String s) {
		// An empty string also returns true, so an empty glyph text in an embedded font becomes
		// the marker.
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0x1F && s.charAt(i) != '&' && s.charAt(i) != '<' && s.charAt(i) != '>') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The pattern is compiled on each call. It returns true when any ASCII or full-width
	 * punctuation mark, space, newline, carriage return or tab appears anywhere in the text.
	 */
	private static boolean hasPunctuation(StringBuilder sb) {
		String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
		Pattern p = Pattern.compile(regEx);
		java.util.regex.Matcher m = p.matcher(sb);
		return m.find();
	}
	
	/**
	 * Fill and stroke are enabled from the rendering mode, and each enabled colour is converted
	 * from the matching PDF colour. Line width, miter limit, cap, dash and join are copied from
	 * the graphics state.
	 */
	private static void applyTextStyle(PDGraphicsState g1, org.norrilia.core.text.object.TextObject textObject, IdSource idsource, PDPage page, Matrix textMatrix, float dir) throws IOException {
		//文字渲染方式
		RenderingMode renderingMode = g1.getTextState().getRenderingMode();
		boolean isFill = renderingMode.isFill();
		textObject.setFill(isFill);
		if(isFill) {
			//非描边颜色，设置文本的颜色
			org.norrilia.core.style.color.value.ColorValue fillColor = PdfModelConverter.toColor(g1.getNonStrokingColor(), idsource, page, null, null, null);
			textObject.setFillColor(fillColor);
		}
		boolean isStroke = renderingMode.isStroke();
		textObject.setStroke(isStroke);
		if(isStroke) {
			org.norrilia.core.style.color.value.ColorValue strokeColor = PdfModelConverter.toColor(g1.getStrokingColor(), idsource, page, null, null, null);
			textObject.setStrokeColor(strokeColor);
		}
		
		//线条粗细
		textObject.setLineWidth(PdfGeometry.toMillimeter(g1.getLineWidth()));
		
		//线条连接处的斜接限制
		textObject.setMiterLimit(Double.valueOf(g1.getMiterLimit()));
		
		//线条两端以怎样的方式修饰
		textObject.setCap(PdfModelConverter.toLineCap(g1.getLineCap()));
		
		//线段虚线样式
		org.norrilia.core.basic.NumberList dashPattern = PdfModelConverter.toDashPattern(g1.getLineDashPattern());
		if(dashPattern != null) {
			textObject.setDashPattern(dashPattern); //线段虚线样式
		}
		
		//处理文本倾斜
		Matrix ctm = g1.getCurrentTransformationMatrix();
		// Only horizontal text receives a matrix. The CTM takes precedence, and the text matrix is
		// used only when the CTM has no shear.
		if(dir == 0 || dir == 180) {
			if(hasShear(ctm)) {
				org.norrilia.core.basic.NumberList matrix = PdfModelConverter.toMatrix(ctm, false);
				if(matrix != null) {
					textObject.setCtm(matrix); //设置文字的变换矩阵
				}
			} else if(hasShear(textMatrix)) {
				org.norrilia.core.basic.NumberList matrix = PdfModelConverter.toMatrix(textMatrix, true);
				if(matrix != null) {
					textObject.setCtm(matrix); //设置文字的变换矩阵
				}
			}
		}
		
		//连接处如何画的模样
		textObject.setJoin(PdfModelConverter.toLineJoin(g1.getLineJoin())); //连接处如何画的模样
	}
	
	/**
	 * Both shear terms must be non-zero. For example, a skew with shearX 0.3 and shearY 0 does not
	 * count as shear, while a 90 degree rotation does.
	 */
	private static boolean hasShear(Matrix matrix) {
		return matrix.getShearX() != 0 && matrix.getShearY() != 0;
	}
	
	/**
	 * Callers pass the run origin x and the derived font size as the two offsets. Each delta list
	 * is set only when its conversion yields non-null values, so a null list leaves that delta
	 * unset.
	 */
	private static org.norrilia.core.text.TextCode createTextInfo(String text, float ndirTextOffsetX, float ndirTextOffsetY, List<Float> textCoordX, List<Float> textCoordY) {
		org.norrilia.core.text.TextCode textInfo = new org.norrilia.core.text.TextCode();
		textInfo.setText(text);
		textInfo.setX(PdfGeometry.toMillimeter(ndirTextOffsetX));
		textInfo.setY(PdfGeometry.toMillimeter(ndirTextOffsetY));
		List<Double> dxArr = PdfModelConverter.toDoubleList(textCoordX);
		if(dxArr != null){
			org.norrilia.core.basic.NumberList deltaX = PdfModelConverter.toSerializableArray(dxArr);
			if(deltaX != null){
				textInfo.setDeltaX(deltaX); //X 方向字符间距
			}
		}
		List<Double> dyArr = PdfModelConverter.toDoubleList(textCoordY);
		if(dyArr != null){
			org.norrilia.core.basic.NumberList deltaY = PdfModelConverter.toSerializableArray(dyArr);
			if(deltaY != null){
				textInfo.setDeltaY(deltaY); //Y 方向字符间距
			}
		}
		
		return textInfo;
	}
	
	/**
	 * Only embedded TrueType fonts and embedded CID fonts of Type0 fonts yield glyph ids. Type1,
	 * Type1C, Type3, non-embedded fonts and mapping failures give null, which callers skip, so the
	 * glyph list can be shorter than the text.
	 */
	private static Integer codeToGid(int code, PDFont font) {
		Integer gid = null;
		
		if (font instanceof PDType1Font) {
			// Type1 字体不取字形号
		} else if (font instanceof PDTrueTypeFont) {
			PDTrueTypeFont ttf = (PDTrueTypeFont) font;
			if(ttf.isEmbedded()) {
				try {
					gid = ttf.codeToGID(code);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (font instanceof PDType0Font) {
			PDCIDFont cidFont = ((PDType0Font) font).getDescendantFont();
			if (cidFont instanceof PDCIDFontType2) {
				if(cidFont.isEmbedded()) {
					try {
						gid = cidFont.codeToGID(code);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (cidFont instanceof PDCIDFontType0) {
				if(cidFont.isEmbedded()) {
					try {
						gid = cidFont.codeToGID(code);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}  else if (font instanceof PDType1CFont) {
		} else if (font instanceof PDType3Font) {
		}
		
		return gid;
	}
	
    /***************************************************************************
     * 以下为转换用公共方法*
     ****************************************************************************/

    /**
     * 将PDImage写至指定路径。
     *
     * @param pdImage  要存储的PDF图片.
     * @param filePath 存放图片的本地路径.
     */
    public synchronized static void writeImage(PDImage pdImage, String filePath, boolean colorAsSpace) throws IOException {
        // Synchronized on the class; writes to filePath and returns nothing.
        encodeImage(pdImage, filePath, colorAsSpace);
    }

    /**
     * Encodes into memory and returns the bytes.
     */
    public static byte[] readImageBytes(PDImage pdImage, boolean colorAsSpace) throws IOException {
        return encodeImage(pdImage, null, colorAsSpace);
    }

    /**
     * The suffix is normalized in order: tiff and tif become png, null and jb2 become png, jpx
     * becomes jb2 (used below for JPEG 2000), and any masked image becomes png so transparency is
     * kept. The jpx step comes after the jb2 step, so JPEG 2000 data is not turned into png.
     */
    private static byte[] encodeImage(PDImage pdImage, String filePath, boolean colorAsSpace) throws IOException {
        String suffix = pdImage.getSuffix();
        if ("tiff".equals(suffix) || "tif".equals(suffix)) {
            suffix = "png";
        }
        if (null == suffix || "jb2".equals(suffix)) {
            suffix = "png";
        }
        if ("jpx".equals(suffix)) {
            suffix = "jb2";
        }

        if (isMasked(pdImage)) {
            // save transparent image
            suffix = "png";
        }

        OutputStream imageOutput = null;
        try {
            if (filePath == null) {
                imageOutput = new ByteArrayOutputStream();
            } else {
                imageOutput = new FileOutputStream(filePath);
            }

            // JPEG data is copied without decoding when colorAsSpace is set or the colour space is
            // DeviceGray or DeviceRGB. Other spaces are decoded and re-encoded with ImageIO, and a
            // null image writes nothing.
            if ("jpg".equals(suffix)) {
                String colorSpaceName = pdImage.getColorSpace().getName();
                if (colorAsSpace || PDDeviceGray.INSTANCE.getName().equals(colorSpaceName) || PDDeviceRGB.INSTANCE.getName().equals(colorSpaceName)) {
                    InputStream input = pdImage.createInputStream(DCT_DECODE_FILTERS);
                    IOUtils.copy(input, imageOutput);
                    IOUtils.closeQuietly(input);
                } else {
                    BufferedImage bi = pdImage.getImage();
                    if (bi != null) {
                        ImageIO.write(bi, suffix, imageOutput);
                        bi.getGraphics().dispose();
                    }
                }
            } else if ("jb2".equals(suffix)) {
                String colorSpaceName = pdImage.getColorSpace().getName();
                if (colorAsSpace || PDDeviceGray.INSTANCE.getName().equals(colorSpaceName) || PDDeviceRGB.INSTANCE.getName().equals(colorSpaceName)) {
                    InputStream input = pdImage.createInputStream(Arrays.asList(COSName.JPX_DECODE.getName()));
                    IOUtils.copy(input, imageOutput);
                    IOUtils.closeQuietly(input);
                } else {
                    BufferedImage bi = pdImage.getImage();
                    if (bi != null) {
                        ImageIO.write(bi, "jpeg2000", imageOutput);
                        bi.getGraphics().dispose();
                    }
                }
            } else if ("tiff".equals(suffix) && pdImage.getColorSpace().equals(PDDeviceGray.INSTANCE)) {
                BufferedImage bi = pdImage.getImage();
                if (bi == null) {
                    return null;
                }
                int w = bi.getWidth(), h = bi.getHeight();
                BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
                for (int x = 0; x < h; x++) {
                    for (int y = 0; y < w; y++) {
                        out.setRGB(y, x, bi.getRGB(y, x));
                    }
                }
                ImageIO.write(out, suffix, imageOutput);
                bi.getGraphics().dispose();
                out.getGraphics().dispose();
            } else {
                // Every other suffix is decoded to a BufferedImage and written with ImageIO under
                // that suffix.
                BufferedImage bi = pdImage.getImage();
                if (bi != null) {
                    ImageIO.write(bi, suffix, imageOutput);
                    bi.getGraphics().dispose();
                }
            }
            // The stream is flushed before the close in finally, which runs even when encoding
            // fails.
            imageOutput.flush();
        } finally {
            if (imageOutput != null) {
                imageOutput.close();
            }
        }

        // Bytes are returned only in memory mode; when writing to a file the result is null.
        if (filePath == null) {
            return ((ByteArrayOutputStream) imageOutput).toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Draws the image onto a new 3-byte BGR canvas that starts black, so transparent areas come
     * out black in the written file.
     */
    private static void writeConvertedImage(BufferedImage buffImage, String fileType, OutputStream out) throws IOException {
        BufferedImage borderedImage = new BufferedImage(buffImage.getWidth(), buffImage.getHeight(),
                BufferedImage.TYPE_3BYTE_BGR);
        borderedImage.getGraphics().drawImage(buffImage, 0, 0, null);
        ImageIO.write(borderedImage, fileType, out);

        buffImage.getGraphics().dispose();
        borderedImage.getGraphics().dispose();
    }

    /**
     * 是否为透明背景
     *
     * @param pdImage 图片
     * @return 带有遮罩或软遮罩时返回 true
     * @throws IOException
     */
    private static boolean isMasked(PDImage pdImage) throws IOException {
        if (pdImage instanceof PDImageXObject) {
            PDImageXObject pdImageXObject = (PDImageXObject) pdImage;
            return (pdImageXObject.getMask() != null || pdImageXObject.getSoftMask() != null);
        }
        return false;
    }
    
	/**
     * 加载系统字体
     * @param document
     * @return
     * @throws IOException 
     */
    public static List<PDFont> loadFonts(PDDocument document) throws IOException{
    	// A name starting with "windows" selects the Windows font directory; any other system
    	// scans /usr/share/fonts.
    	String os = System.getProperty("os.name").toLowerCase();
    	String fontsDir = null;
    	if(os.startsWith("windows")){
    		fontsDir = "c:/windows/fonts";
    	}else{
    		fontsDir = "/usr/share/fonts";
    	}
    	
    	
    	List<PDFont> fallbackFonts = new ArrayList<PDFont>();
    	// The bundled TrueType resource on the classpath is loaded first and placed at index 0,
    	// which pickFont treats as the default font.
    	PDFont simsunFont = PDType0Font.load(document, com.yh.zenrovo.engine.service.ToPDFPart.pdf.PdfPartUtil.class.getClassLoader().getResourceAsStream("SimSun.ttf"));
	    fallbackFonts.add(simsunFont);
    	collectFontFiles(document, new File(fontsDir), fallbackFonts);
        
        return fallbackFonts;
    }
    
    /**
     * Walks directories recursively and loads each file whose name ends in .ttf, in any letter
     * case. A missing or unreadable directory lists as null and adds nothing. An IOException from
     * loading one font ends the whole scan.
     */
    public static void collectFontFiles(PDDocument document, File dir, List<PDFont> fontList) throws IOException {
        File[] files = dir.listFiles();
        if(files != null){
			for(File file : files) {
	            if (file.isDirectory()) {
	            	collectFontFiles(document, file, fontList);
	            }else if (file.isFile()) {
	            	String filename = file.getName();
	            	if(filename.toLowerCase().endsWith(".ttf")){
	            		PDType0Font font = PDType0Font.load(document, file);
	            		fontList.add(font);
	            	} 
	            }
        	}
        }
    }
    
    /**
     * Font 0 is returned if it encodes the whole text. Otherwise, for each position in turn, the
     * fonts are tried in order; a font that encodes that character is then tried on the whole
     * text, and the first such font is returned. If some character cannot be encoded by any font,
     * an exception is thrown; if every character has a font but no single font encodes the whole
     * text, the result is null.
     */
    public static PDFont pickFont(final String text, List<PDFont> fallbackFonts) throws IOException {
        try {
            // Fast path: is default font okay? Get it to encode the whole string
			fallbackFonts.get(0).encode(text);
			return fallbackFonts.get(0);
        } catch (IllegalArgumentException e) {
			e.printStackTrace();
            // default font didn't work
            // pick the first font that can encode the current char
            int offset = 0;
			while (offset < text.length()) {
                boolean found = false;
                for (PDFont font : fallbackFonts) {
                	try{
	                	font.encode(text.substring(offset, offset+1));
	                    // consume as many chars as possible
	                    int next = offset + 1;
	                    while (next < text.length()) {
	                        String nextChar = text.substring(next, next+1);
	                        // When scanning ahead, a non-default font stops at any WinAnsi
	                        // character, so the scan hands that character back for the default
	                        // font.
	                        if (isWinAnsiCodePoint(nextChar.codePointAt(0)) && font != fallbackFonts.get(0)) {
	                            break;
	                        }
	                        try{
	                            font.encode(nextChar);
	                            next++;
	                            continue;
	                        }catch(IllegalArgumentException e1){
	                        }
	                        break;
	                    }
	                    
	                    text.substring(offset, next);
	                    offset = next;
	                    found = true;
	                    // The first font that can encode the whole string is returned; one that
	                    // can't throws here and the next font is tried.
	                    font.encode(text);
	                    return font;
                	}catch(IllegalArgumentException ignored1){
                		
                	}
                }
                // Thrown only when no font at all can encode the character at offset.
                if (!found) {
                    throw new IllegalArgumentException(
                            "Could not show '" + text.substring(offset, offset+1)
                            + "' with the fonts provided");
                }
            }
        }
		
		return null;
    }
    
    /**
     * 判断字符能否用 WinAnsi 编码表示
     * @param codePoint 字符
     * @return 该字符在 Adobe Glyph List 中有名称且属于 WinAnsi 编码时返回 true
     */
    static boolean isWinAnsiCodePoint(final int codePoint)
    {
        // 获取Adobe Glyph List中的字符名
    	String name = GlyphList.getAdobeGlyphList().codePointToName(codePoint);
        // .notdef 说明不在 Adobe Glyph List 中
        if (".notdef".equals(name))
        {
            return false;
        }
        // For example, 'A' has the glyph name "A" and 'é' has "eacute", and both are in WinAnsi,
        // so both return true.
        return WinAnsiEncoding.INSTANCE.contains(name);
    }

}
