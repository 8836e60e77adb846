package com.yh.zenrovo.engine.service.pdfmodel;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PageLayout;
import org.apache.pdfbox.pdmodel.PageMode;
import org.apache.pdfbox.pdmodel.common.PDDestinationOrAction;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.PDLineDashPattern;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDPattern;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDAbstractPattern;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDShadingPattern;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDTilingPattern;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShading;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType1;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType2;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType3;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType4;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType5;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType6;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType7;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionEmbeddedGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionHide;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionImportData;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionLaunch;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionMovie;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionNamed;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionResetForm;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionSound;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionSubmitForm;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionThread;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.action.PDPageAdditionalActions;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitHeightDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitRectangleDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.apache.pdfbox.util.Matrix;
import com.yh.zenrovo.common.IdSource;
import com.yh.zenrovo.engine.service.pdf.annotation.ShapeFactory;
import com.yh.zenrovo.engine.service.pdf.extract.AnnotationContext;
import com.yh.zenrovo.engine.service.pdf.PageShapeExtractor;
import com.yh.zenrovo.engine.service.pdf.PdfExtractor;
import com.yh.zenrovo.engine.service.pdf.model.PathElement;
import org.norrilia.core.action.ActionEntry;
import org.norrilia.core.action.ActionTrigger;
import org.norrilia.core.action.OutlineAction;
import org.norrilia.core.action.kind.ActionBody;
import org.norrilia.core.action.kind.SoundAction;
import org.norrilia.core.action.kind.UriAction;
import org.norrilia.core.action.kind.jump.Destination;
import org.norrilia.core.action.kind.jump.DestinationType;
import org.norrilia.core.action.kind.jump.GoToAction;
import org.norrilia.core.action.kind.movie.MovieAction;
import org.norrilia.core.action.kind.movie.MovieType;
import org.norrilia.core.annotation.kind.Annotation;
import org.norrilia.core.basic.NumberList;
import org.norrilia.core.basic.Rect;
import org.norrilia.core.basic.ResourceContext;
import org.norrilia.core.basic.StringValue;
import org.norrilia.core.basic.TextUtil;
import org.norrilia.core.document.content.layer.object.PatternFill;
import org.norrilia.core.document.content.layer.object.ShapeGroup;
import org.norrilia.core.document.content.layer.object.ShapeItem;
import org.norrilia.core.structure.body.info.DocInfo;
import org.norrilia.core.structure.body.info.DocUsage;
import org.norrilia.core.document.outline.OutlineItem;
import org.norrilia.core.document.outline.OutlineTree;
import org.norrilia.core.structure.document.PageArea;
import org.norrilia.core.structure.document.permission.Permission;
import org.norrilia.core.structure.document.permission.Print;
import org.norrilia.core.document.page.view.CatalogInfo;
import org.norrilia.core.document.page.view.LayoutType;
import org.norrilia.core.document.page.view.PageModeType;
import org.norrilia.core.document.page.view.TitleDisplay;
import org.norrilia.core.graph.path.FillRule;
import org.norrilia.core.graph.path.PathBuilder;
import org.norrilia.core.style.color.pattern.PatternInfo;
import org.norrilia.core.style.color.pattern.PatternItems;
import org.norrilia.core.style.color.space.ColorInfo;
import org.norrilia.core.style.color.space.ColorSpaceType;
import org.norrilia.core.style.color.value.ColorValue;
import org.norrilia.core.style.stroke.LineCap;
import org.norrilia.core.style.stroke.LineJoin;
import org.norrilia.core.style.stroke.ShapeProps;
import org.norrilia.core.text.font.FontInfo;
import org.norrilia.font.FontResource;
import org.norrilia.font.FontWidths;
import org.norrilia.layout.BoundingBox;
import org.norrilia.layout.element.AnnotationElement;
import org.norrilia.layout.element.FileEntry;
import org.norrilia.layout.media.ImageData;
import org.norrilia.layout.media.text.Align;
import org.norrilia.layout.resource.ResourceCache;

/**
 * PDFBox模型到OFD模型的转换器
 * 每个静态工具方法负责将PDFBox模型转换为对应的OFD模型
 */
public class PdfModelConverter {

    private static final String CMYK_SPACE_NAME = "DeviceCMYK";
    private static final String RGB_SPACE_NAME = "DeviceRGB";
    private static final String GRAY_SPACE_NAME = "DeviceGray";
    private static final String COVER_IMAGE_PATH = "Res/cover.png";

    /**
     * PDFBox页面 → OFD PageBoxes (MediaBox/ArtBox/BleedBox)
     */
    public static PageArea toPageBoxes(PDPage page) {

        PageArea pb = new PageArea();
        org.apache.pdfbox.pdmodel.common.PDRectangle media = page.getMediaBox();
        if (media != null) pb.setPhysicalBox(toRect(media, true));
        org.apache.pdfbox.pdmodel.common.PDRectangle artBox = page.getArtBox();
        if (artBox != null) {
            pb.setApplicationBox(toRect(artBox, true));
            pb.setContentBox(toRect(artBox, true));
        }
        org.apache.pdfbox.pdmodel.common.PDRectangle bleedBox = page.getBleedBox();
        if (bleedBox != null) {
            pb.setBleedBox(toRect(bleedBox, true));
        }
        return pb;
    }

    /**
     * PDFBox矩形 → OFD矩形
     * @param round 是否将坐标四舍五入为整数
     */
    public static Rect toRect(org.apache.pdfbox.pdmodel.common.PDRectangle rect, boolean round) {
            double llx = PdfGeometry.toUnit(rect.getLowerLeftX());
            if(round) llx=Math.round(llx);
            double lly = PdfGeometry.toUnit(rect.getLowerLeftY());
            if(round) lly=Math.round(lly);
            double w =PdfGeometry.toUnit(rect.getWidth());
            if(round) w=Math.round(w);
            double h = PdfGeometry.toUnit(rect.getHeight());
            if(round) h=Math.round(h);
            return new Rect(llx, lly, w, h);

    }

    /**
     * PDDocumentInformation → OFD DocumentInfo
     */
    public static DocInfo toDocumentInfo(PDDocumentInformation info) {

        DocInfo docInfo = new DocInfo();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        docInfo.setDocId(new UUID(random.nextInt(), random.nextInt()));
        docInfo.setDocUsage(DocUsage.Normal);
        if (!StringUtils.isEmpty(info.getTitle())) docInfo.setTitle(info.getTitle().trim());
        if (!StringUtils.isEmpty(info.getAuthor())) docInfo.setAuthor(info.getAuthor().trim());
        if (!StringUtils.isEmpty(info.getSubject())) docInfo.setSubject(info.getSubject().trim());
        if (info.getCreationDate() != null) docInfo.setCreationDate(DateConverter.toLocalDate(info.getCreationDate().getTime()));
        if (info.getModificationDate() != null) docInfo.setModDate(DateConverter.toLocalDate(info.getModificationDate().getTime()));
        if (!StringUtils.isEmpty(info.getCreator())) docInfo.setCreator(info.getCreator().trim());
        if (!StringUtils.isEmpty(info.getKeywords())) docInfo.setKeywords(info.getKeywords().trim());
        return docInfo;
    }

    /**
     * PDFBox访问权限 → OFD权限
     */
    public static Permission toPermissions(AccessPermission pdfPerm) {

        Permission perms = new Permission();
        perms.setEdit(pdfPerm.canModify());
        perms.setAnnot(pdfPerm.canModifyAnnotations());
        perms.setExport(pdfPerm.canExtractForAccessibility());
        Print printPerm = new Print();
        printPerm.setPrintable(pdfPerm.canPrint());
        perms.setPrint(printPerm);
        return perms;
    }

    /**
     * PDFBox文档目录 → OFD目录信息
     */
    public static CatalogInfo toCatalog(PDDocumentCatalog pdfCatalog) {

        CatalogInfo catalog = new CatalogInfo();
        PageModeType pageMode = toPageMode(pdfCatalog.getPageMode());
        catalog.setPageMode(pageMode);
        LayoutType layout = toPageLayout(pdfCatalog.getPageLayout());
        catalog.setPageLayout(layout);
        PDViewerPreferences viewerPrefs = pdfCatalog.getViewerPreferences();
        if (viewerPrefs != null) {
            if (viewerPrefs.displayDocTitle()) catalog.setTitleDisplay(TitleDisplay.DocTitle);
            else catalog.setTitleDisplay(TitleDisplay.FileName);
            catalog.setHideToolbar(viewerPrefs.hideToolbar());
            catalog.setHideMenubar(viewerPrefs.hideMenubar());
            catalog.setHideWindowUI(viewerPrefs.hideWindowUI());
        }
        return catalog;
    }

    /**
     * PDFBox页面模式 → OFD页面模式
     */
    public static PageModeType toPageMode(PageMode pdfPageMode) {

        if (pdfPageMode == PageMode.USE_NONE) return PageModeType.None;
        if (pdfPageMode == PageMode.USE_OUTLINES) return PageModeType.UseOutlines;
        if (pdfPageMode == PageMode.USE_THUMBS) return PageModeType.UseThumbs;
        if (pdfPageMode == PageMode.FULL_SCREEN) return PageModeType.FullScreen;
        if (pdfPageMode == PageMode.USE_OPTIONAL_CONTENT) return PageModeType.UseCustomTags;
        if (pdfPageMode == PageMode.USE_ATTACHMENTS) return PageModeType.UseAttatchs;
        return PageModeType.None;
    }

    /**
     * PDFBox页面布局 → OFD布局类型
     */
    public static LayoutType toPageLayout(PageLayout pdfLayout) {

        if (pdfLayout == PageLayout.SINGLE_PAGE) return LayoutType.OnePage;
        if (pdfLayout == PageLayout.ONE_COLUMN) return LayoutType.OneColumn;
        if (pdfLayout == PageLayout.TWO_COLUMN_LEFT) return LayoutType.TwoColumnL;
        if (pdfLayout == PageLayout.TWO_COLUMN_RIGHT) return LayoutType.TwoColumnR;
        if (pdfLayout == PageLayout.TWO_PAGE_LEFT) return LayoutType.TwoPageL;
        if (pdfLayout == PageLayout.TWO_PAGE_RIGHT) return LayoutType.TwoPageR;

        return LayoutType.OneColumn;
    }

    /**
     * PDFBox操作/目标 → OFD动作入口
     */
    public static ActionEntry toAction(PDDocument pdfDoc, PDDestinationOrAction action, Map<Integer, Object> pageIdMap) throws IOException {

        return toActionWithSide(pdfDoc, action, pageIdMap, ActionTrigger.DO);
    }

    /**
     * PDFBox操作/目标 → OFD动作入口，指定触发事件
     */
    private static ActionEntry toActionWithSide(PDDocument pdfDoc, PDDestinationOrAction action, Map<Integer, Object> pageIdMap, ActionTrigger trigger) throws IOException {

        if (action == null) return null;
        ActionBody actionBody = toActionInfo(pdfDoc, action, pageIdMap);
        if (actionBody == null) return null;
        ActionEntry entry = new ActionEntry();
        entry.setTrigger(trigger).setBody(actionBody);
        return entry;
    }

    /**
     * PDFBox文档大纲 → OFD大纲目录
     */
    public static OutlineTree toOutline(PDDocument pdfDoc, PDDocumentOutline outline, Map<Integer, Object> pageIdMap) throws IOException {

        OutlineTree tree = new OutlineTree();
        fillOutlineItems(pdfDoc, outline, null,pageIdMap, tree);
        return tree;
    }

    private static void fillOutlineItems(PDDocument pdfDoc, PDOutlineNode node, OutlineItem ofdItem, Map<Integer, Object> pageIdMap, OutlineTree tree) throws IOException {

        if (node == null) return;
        PDOutlineItem item = node.getFirstChild();
        while (item != null) {
            OutlineAction action = null;
            ActionEntry actions = null;
            PDDestination des = item.getDestination();
            if (des == null) {
                PDAction opt = item.getAction();
                if (opt != null)
                    actions = toActionWithSide(pdfDoc, opt, pageIdMap, ActionTrigger.CLICK);
            } else {
                Destination dest = toDestination(pdfDoc, des, pageIdMap);
                if (dest != null) {
                    actions = new ActionEntry()
                            .setTrigger(ActionTrigger.CLICK)
                            .setBody(new GoToAction().setDestination(dest));
                }
            }
            if (actions != null) {
                action = new OutlineAction();
                action.addAction(actions);
            }

            // 替换标题中的控制字符
            String title = item.getTitle().trim().replaceAll("\\u001E","-").replaceAll("[\\u0000-\\u001f]"," ");

            OutlineItem currentNode = new OutlineItem(title);
            currentNode.setOpen(item.isNodeOpen());
            if (action != null) currentNode.setActions(action);
            if (ofdItem != null) ofdItem.addChild(currentNode);
            if (item.hasChildren()) {
                fillOutlineItems(pdfDoc, item, currentNode, pageIdMap, tree);
            }
            if (ofdItem == null)
                tree.addItem(currentNode);

            item = item.getNextSibling();
        }
    }

    /**
     * PDFBox目标 → OFD目标视图
     */
    public static Destination toDestination(PDDocument pdfDoc, PDDestination pdfDest, Map<Integer, Object> pageIdMap) throws IOException {

        Destination desc = null;
        PDPageDestination pageDesc = null;
        if (pdfDest instanceof PDPageDestination) pageDesc = (PDPageDestination) pdfDest;
        else if (pdfDest instanceof PDNamedDestination) {
            PDNamedDestination namedDest = (PDNamedDestination) pdfDest;
            namedDest.getNamedDestination();
            PDDocumentCatalog cat = pdfDoc.getDocumentCatalog();
            pageDesc = cat.findNamedDestinationPage(namedDest);
        }
        if (pageDesc != null) {
            int pageNo = pageDesc.retrievePageNumber();
          if (!pageIdMap.containsKey(pageNo)) return null;
          Object pageId = pageIdMap.get(pageNo);

            desc = new Destination()
                    .setPageRef(TextUtil.toRefId(String.valueOf(pageId)));
            if (pageDesc instanceof PDPageFitWidthDestination) {
                PDPageFitWidthDestination fw = (PDPageFitWidthDestination) pageDesc;
                desc.setType(DestinationType.FitH);
                int top = fw.getTop();
                PDRectangle mb = pdfDoc.getPage(pageNo).getMediaBox();
                if (mb == null) return null;
                desc.setTop(PdfGeometry.toUnit(mb.getHeight() - top));
            } else if (pageDesc instanceof PDPageFitHeightDestination) {
                PDPageFitHeightDestination fh = (PDPageFitHeightDestination) pageDesc;
                desc.setType(DestinationType.FitV);
                desc.setLeft(PdfGeometry.toUnit(fh.getLeft()));
            } else if (pageDesc instanceof PDPageFitDestination) {
                desc.setType(DestinationType.Fit);
            } else if (pageDesc instanceof PDPageFitRectangleDestination) {
                PDPageFitRectangleDestination fr = (PDPageFitRectangleDestination) pageDesc;
                desc.setType(DestinationType.FitR);
                PDRectangle mb = pdfDoc.getPage(pageNo).getMediaBox();
                if (mb == null) return null;
                desc.setLeft(PdfGeometry.toUnit(fr.getLeft()));
                desc.setTop(PdfGeometry.toUnit(mb.getHeight() - fr.getTop()));
                desc.setRight(PdfGeometry.toUnit(fr.getRight()));
                desc.setBottom(PdfGeometry.toUnit(mb.getHeight() - fr.getBottom()));
            } else if (pageDesc instanceof PDPageXYZDestination) {
                PDPageXYZDestination xyz = (PDPageXYZDestination) pageDesc;
                desc.setType(DestinationType.XYZ);
                desc.setLeft(PdfGeometry.toUnit(xyz.getLeft()));
                PDRectangle mb = pdfDoc.getPage(pageNo).getMediaBox();
                if (mb == null) return null;
                desc.setTop(PdfGeometry.toUnit(mb.getHeight() - xyz.getTop()));
                if (xyz.getZoom() > 0) desc.setZoom(xyz.getZoom());
            }
        }
        return desc;
    }

    /**
     * PDFBox字体 → OFD字体信息
     */
    public static FontInfo toFontInfo(PDFont font, long fontId, String str) {

        FontInfo fontInfo = new FontInfo();
        fontInfo.setId(fontId);
        if (!StringUtils.isEmpty(font.getName())) {
            fontInfo.setFontName(font.getName());
            fontInfo.setFamilyName(font.getName());
        }
        if (!StringUtils.isEmpty(str))
            fontInfo.setFontFile(new StringValue(str));
        return fontInfo;
    }


    /**
     * PDFBox字体 → OFD字体资源（可带字体文件路径）
     */
    public static FontResource toFontFile(PDFont font, Path fontFile) {
        if (fontFile != null)
            return new FontResource(font.getName(), font.getName(), fontFile).withWidthMap(FontWidths.NOTO_PRINTABLE_ASCII_WIDTH_MAP);
        else
            return new FontResource(font.getName(), font.getName()).withWidthMap(FontWidths.NOTO_PRINTABLE_ASCII_WIDTH_MAP);
    }

    /**
     * PDFBox字体 → OFD字体资源（可带字体文件字节）
     */
    public static FontResource toEmbeddedFont(PDFont font, String fontFileName, byte[] fontFileBytes) {
        if (fontFileBytes != null)
            return new FontResource(font.getName(), font.getName(), fontFileName, fontFileBytes, font.hashCode()).withWidthMap(FontWidths.NOTO_PRINTABLE_ASCII_WIDTH_MAP);
        else
            return new FontResource(font.getName(), font.getName(), font.hashCode()).withWidthMap(FontWidths.NOTO_PRINTABLE_ASCII_WIDTH_MAP);
    }

    /**
     * PDFBox颜色空间 → OFD颜色空间
     */
    public static ColorInfo toColorSpace(PDColorSpace pdfColorSpace, long csId) {

        ColorInfo cs = new ColorInfo();
        cs.setId(new ResourceContext(csId));
        if (pdfColorSpace.getName().equals(RGB_SPACE_NAME)) cs.setType(ColorSpaceType.RGB);
        else if (pdfColorSpace.getName().equals(CMYK_SPACE_NAME)) cs.setType(ColorSpaceType.CMYK);
        else if (pdfColorSpace.getName().equals(GRAY_SPACE_NAME)) cs.setType(ColorSpaceType.GRAY);
        return cs;
    }

    /**
     * PDFBox注解 → OFD注解元素
     */
    @SuppressWarnings("unchecked")
    public static AnnotationElement toAnnotation(PDAnnotation pdfAnno, PageShapeExtractor shapeEx, AnnotationContext context, String refId, IdSource idSource, PDPage sourcePage) throws IOException {
        AnnotationElement annotationElement = null;
        String pdfAnnoType = pdfAnno.getSubtype();
        switch (pdfAnnoType) {
            case "Circle":
            case "Square": {
                PDAnnotationSquareCircle pdfAnno1 = (PDAnnotationSquareCircle) pdfAnno;
                pdfAnno1.getConstantOpacity();
                PDBorderStyleDictionary pdFborderStyleDictionary = pdfAnno1.getBorderStyle();
                if (pdFborderStyleDictionary != null) {
                    pdFborderStyleDictionary.getWidth();
                    pdFborderStyleDictionary.getStyle();
                }

                shapeEx.processAnnotation(pdfAnno1);
                List<PathElement> pathElements = shapeEx.getPaths();
                annotationElement = ShapeFactory.createShapeAnnotation(pathElements, idSource, sourcePage);
                break;
            }
            case "FileAttachment":
                break;
            case "Caret":
            case "Ink":
            case "Sound": {
                PDAnnotationMarkup pdfAnno1 = (PDAnnotationMarkup) pdfAnno;
                pdfAnno1.getConstantOpacity();
                break;
            }
            case "FreeText": {
                PDAnnotationMarkup pdfAnno1 = (PDAnnotationMarkup) pdfAnno;
                float alpha = pdfAnno1.getConstantOpacity();
                shapeEx.processAnnotationWithAlpha(pdfAnno1,alpha);
                List<PathElement> pathElements = shapeEx.getPaths();
                context.setPage(shapeEx.getCurrentPage());
                context.setMarkup(pdfAnno1);
                annotationElement = ShapeFactory.createAnnotation(pathElements, context.getAppearance(), Annotation.Path, idSource, sourcePage);
                break;
            }
            case "Highlight":
            case "StrikeOut":
            case "Underline":
            case "Squiggly": {
                PDAnnotationTextMarkup pdfAnno1 = (PDAnnotationTextMarkup) pdfAnno;
                Annotation outlinePath = Annotation.Path;
                float alpha = pdfAnno1.getConstantOpacity();
                if (pdfAnnoType.equals("Highlight"))
                    outlinePath = Annotation.Highlight;
                shapeEx.processAnnotationWithAlpha(pdfAnno1,alpha);
                List<PathElement> pathElements = shapeEx.getPaths();
                annotationElement = ShapeFactory.createAnnotation(pathElements, null,  outlinePath, idSource, sourcePage);
                break;
            }
            case "Line": {
                PDAnnotationLine pdfAnno1 = (PDAnnotationLine) pdfAnno;
                shapeEx.processAnnotation(pdfAnno1);
                List<PathElement> pathElements = shapeEx.getPaths();
                context.setPage(shapeEx.getCurrentPage());
                context.setLine(pdfAnno1);
                annotationElement = ShapeFactory.createAnnotation(pathElements, context.getAppearance(), Annotation.Path, idSource, sourcePage);
                break;
            }
            case "Link": {
                PDAnnotationLink pdfAnno1 = (PDAnnotationLink) pdfAnno;
                shapeEx.processAnnotation(pdfAnno1);
                List<PathElement> pathElements = shapeEx.getPaths();
                annotationElement = ShapeFactory.createShapeAnnotation(pathElements,  idSource, sourcePage);
                break;
            }
            case "Polygon":
            case "PolyLine": {
                PDAnnotationMarkup pdfAnno1 = (PDAnnotationMarkup) pdfAnno;
                float alpha = pdfAnno1.getConstantOpacity();
                shapeEx.processAnnotationWithAlpha(pdfAnno1,alpha);
                List<PathElement> pathElements = shapeEx.getPaths();
                annotationElement = ShapeFactory.createShapeAnnotation(pathElements,  idSource, sourcePage);
                break;
            }
            case "Popup":
                break;
            case "Stamp":
                shapeEx.processAnnotation((PDAnnotationRubberStamp) pdfAnno);
                List<PathElement> pathElements = shapeEx.getPaths();
                annotationElement = ShapeFactory.createAnnotation(pathElements, null , Annotation.Stamp, idSource, sourcePage);
                break;
            case "Widget":
                shapeEx.processAnnotation((PDAnnotationWidget) pdfAnno);
                List<PathElement> watermarkElements = shapeEx.getPaths();
                annotationElement = ShapeFactory.createAnnotation(watermarkElements, null , Annotation.Watermark, idSource, sourcePage);
                break;
        }
        String content = pdfAnno.getContents();
        if (annotationElement != null) {
            annotationElement.setCreator("ofdconv");
            if (content != null && !content.isEmpty())
                annotationElement.setRemark(content.trim());
        }
        return annotationElement;
    }


    /**
     * 批量坐标变换：逐点变换后换算单位
     * @param coords    原始坐标数组（x、y交替）
     * @return 变换后的坐标列表
     */
    private static List<Double> transformPoints(float[] coords, float tx, float mediaHeight, int rotation) {
        List<Double> r = new ArrayList<>();
        for (int i = 0; i < coords.length; i += 2) {
            float[] p = PdfExtractor.rotatePoint(coords[i], coords[i + 1], tx, mediaHeight, rotation);
            r.add(PdfGeometry.toUnit(p[0]));
            r.add(PdfGeometry.toUnit(p[1]));
        }
        return r;
    }

    /**
     * 计算坐标列表的边界（left, top, right, bottom）
     */
    private static double[] computeBounds(List<Double> coords) {
        double left = 999, top = 999, right = -999, bottom = -999;
        for (int i = 0; i < coords.size(); i += 2) {
            double x = coords.get(i), y = coords.get(i + 1);
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
        return new double[]{left, top, right, bottom};
    }

    /**
     * PDFBox操作/目标 → OFD动作信息
     */
    public static ActionBody toActionInfo(PDDocument pdfDoc, PDDestinationOrAction action, Map<Integer, Object> pageIdMap) throws IOException {

        ActionBody body = null;
        if (action == null) return null;

        if (action instanceof PDActionJavaScript) {
            PDActionJavaScript js = (PDActionJavaScript) action;
        } else if (action instanceof PDActionGoTo) {
            PDActionGoTo  to = (PDActionGoTo) action;
            PDDestination des = to.getDestination();
            if (des != null) {
                Destination dest = toDestination(pdfDoc, des,pageIdMap);
                if (dest != null) {
                    body = new GoToAction()
                            .setDestination(dest);

                }
            }

        } else if (action instanceof PDActionLaunch) {
            PDActionLaunch aboutBlank = (PDActionLaunch) action;

        } else if (action instanceof PDActionRemoteGoTo) {
            PDActionRemoteGoTo remote = (PDActionRemoteGoTo) action;
        } else if (action instanceof PDActionURI) {
            PDActionURI uri = (PDActionURI) action;
            body = new UriAction().setUri(uri.getURI());

        } else if (action instanceof PDActionNamed) {
            PDActionNamed namedAction = (PDActionNamed) action;
        } else if (action instanceof PDActionSound) {
            PDActionSound sound = (PDActionSound) action;
            SoundAction soundAction = new SoundAction();
            soundAction.setRepeat(sound.getRepeat());
            soundAction.setSynchronous(sound.getSynchronous());
            soundAction.setVolume((int) sound.getVolume());
            body = soundAction;

        } else if (action instanceof PDActionMovie) {
            PDActionMovie movie = (PDActionMovie) action;
            MovieAction movieAction = new MovieAction();

            movieAction.setType(getActionTypeInstance(movie.getType()));
            body=movieAction;
        } else if (action instanceof PDActionImportData || action instanceof PDActionResetForm
                || action instanceof PDActionHide || action instanceof PDActionSubmitForm
                || action instanceof PDActionThread || action instanceof PDActionEmbeddedGoTo) {
            // 这些动作类型暂不转换
        }
        return body;
    }

    private static MovieType getActionTypeInstance(String type) {
        return MovieType.getInstance(type);
    }


    /**
     * 附件列表 → OFD额外文件条目列表
     */
    public static List<FileEntry> toFileEntries(List<Path> attachments) {

        List<FileEntry> r = new ArrayList<>();
        for (Path file : attachments) {
            r.add(new FileEntry(file.getFileName().toString(), file));
        }
        return r;
    }

    /**
     * 文件字节 → OFD额外文件条目
     */
    public static FileEntry toFileEntry(String fileName, String path, byte[] fileBytes) {

        return new FileEntry(fileName, path, fileBytes);
    }

    /**
     * PDFBox图像对象 → OFD图像文件
     */
    public static ImageData toImage(PDImageXObject pdfImage, Path imageFile) throws IOException {

        return new ImageData(PdfGeometry.toUnit(pdfImage.getWidth()), PdfGeometry.toUnit(pdfImage.getHeight()), imageFile);
    }

    /**
     * 从文件路径创建OFD图像文件
     */
    public static ImageData toImageFromFile(int width, int height, Path imageFile) throws IOException {

        return new ImageData(width, height, imageFile);
    }

    /**
     * 从字节数组创建OFD图像文件
     */
    public static ImageData toImageFromBytes(int width, int height, String imageFileName, byte[] imageBytes) throws IOException {

        return new ImageData(width, height, imageFileName, imageBytes);
    }

    /**
     * PDFBox页面附加动作 → OFD页面动作
     */
    public static ActionEntry toPageActions(PDDocument pdfDoc, PDPageAdditionalActions pdfActions, Map<Integer, Object> pageIdMap) throws IOException {

        if (pdfActions == null) return null;
        return toActionWithSide(pdfDoc, pdfActions.getO(), pageIdMap, ActionTrigger.PO);
    }

    /**
     * PDFBox颜色 → OFD颜色值
     */
    public static ColorValue toColor(PDColor pdfColor, IdSource idSource, PDPage page, ResourceCache resourceCache, BoundingBox pageBBox, IdSource imageNamer) throws IOException {

        ColorValue colorValue = null;
        if (pdfColor.isPattern())
            colorValue = toPatternColor(pdfColor, idSource, page, resourceCache, pageBBox, imageNamer);
        else {
            colorValue = ColorValue.of(ColorConverter.toComponents(pdfColor.toRGB()));
        }

        return colorValue;
    }

    private static ColorValue toPatternColor(PDColor color, IdSource idSource, PDPage page, ResourceCache resourceCache, BoundingBox pageBBox, IdSource imageNamer) throws IOException {

        float[] values = color.getComponents();
        PDPattern patternCs = (PDPattern) color.getColorSpace();
        ColorValue colorValue = null;
        PDAbstractPattern abstractPattern = patternCs.getPattern(color);
        if (abstractPattern == null) return colorValue;
        else if (abstractPattern instanceof PDTilingPattern) {
            PDTilingPattern tilingPattern = (PDTilingPattern) abstractPattern;

            PatternInfo pattern = toTilingPattern(tilingPattern, values, idSource, page, resourceCache, pageBBox, imageNamer);
            colorValue = new ColorValue();
            colorValue.setPattern(pattern);
        } else if (abstractPattern instanceof PDShadingPattern) {
            // 渐变图案暂不转换
            PDShadingPattern shadingPattern = (PDShadingPattern) abstractPattern;
            PDShading pdfShading = shadingPattern.getShading();
            if (pdfShading != null) {
                if (pdfShading instanceof PDShadingType1) {
                }

                else if (pdfShading instanceof PDShadingType2) {
                }

                else if (pdfShading instanceof PDShadingType3) {
                }

                else if (pdfShading instanceof PDShadingType4) {
                }

                else if (pdfShading instanceof PDShadingType5) {

                }
                else if (pdfShading instanceof PDShadingType6) {

                }

                else if (pdfShading instanceof PDShadingType7) {

                }

               }
        }

        return colorValue;
    }

    /**
     * Tiling图案 → OFD图案
     */
    private static PatternInfo toTilingPattern(PDTilingPattern tilingPattern, float[] colorParams, IdSource idSource, PDPage page, ResourceCache resourceCache, BoundingBox pageBbox, IdSource imageNamer) throws IOException {

        PatternInfo pattern = new PatternInfo();
        PDRectangle bbox = tilingPattern.getBBox();
        if (bbox != null) {
            pattern.setWidth(PdfGeometry.toUnit(bbox.getWidth()));
            pattern.setHeight(PdfGeometry.toUnit(bbox.getHeight()));
        }
        pattern.setXStep(PdfGeometry.toUnit(tilingPattern.getXStep()));
        pattern.setYStep(PdfGeometry.toUnit(tilingPattern.getYStep()));

        PageShapeExtractor patternShapeExtractor = new PageShapeExtractor(page, idSource);
        patternShapeExtractor.setImageNamer(imageNamer);
        patternShapeExtractor.processStream(tilingPattern);
        List<PathElement> pathElements = patternShapeExtractor.getPaths();
        if (!pathElements.isEmpty()) {
            PatternItems ps = new PatternItems();
            for (PathElement pathElement : pathElements) {

                ShapeItem shapeItem = toPatternItem(pathElement, colorParams, idSource, resourceCache, pageBbox, pattern);
                if (shapeItem != null) ps.addItem(shapeItem);

            }
            pattern.setItems(ps);
        }

        return pattern;
    }

    /**
     * PathElement → 图案单元中的图元
     */
    synchronized private static ShapeItem toPatternItem(PathElement pathElement, float[] colorParams, IdSource idSource, ResourceCache resourceCache, BoundingBox pageBBox, PatternInfo patternInfo) throws IOException {

        ShapeItem item = null;
        ImageData image = pathElement.getImage();

        if (image != null) {
            item = new ShapeItem();
           PatternFill fill= new PatternFill(idSource.nextId());

            fill.setResourceId(resourceCache.addImage(image.getFile(),image.getData()).getId());
            double patternX = 0, patternY = 0;
            double patternWidth = image.getWidth();
            double patternHeight = image.getHeight();
            double[] beginM = image.getMatrix();
            if (patternWidth < 0 || patternHeight < 0) {
                if (patternWidth < 0) patternWidth = -patternWidth;
                if (patternHeight < 0) patternHeight = -patternHeight;
                for (int i = 0; i < beginM.length; i++) beginM[i] = -beginM[i];

            }
            Double tilingWidth = patternInfo.getWidth();
            Double tilingHeight = patternInfo.getHeight();
            // 宽高过小时使用图案单元尺寸
            if (patternWidth < 1) {
                patternWidth = tilingWidth;
                beginM[0] = tilingWidth;
            }
            if (patternHeight < 1) {
                patternHeight = tilingHeight;
                beginM[3] = tilingHeight;
            }
            if (tilingHeight < patternHeight) patternInfo.setHeight(patternHeight);
            fill.setBoundary(new Rect(patternX, patternY, patternWidth, patternHeight));
            fill.setCtm(new NumberList(beginM[0], beginM[1], beginM[2], beginM[3], beginM[4], beginM[5]));
            item.setImage(fill);

        } else {
            ShapeProps shapeProps = pathElement.getStyle();
            List<Double> positionPts = pathElement.getPoints();
            BoundingBox bb = pathElement.getBounds();

            if (shapeProps == null || positionPts == null || positionPts.isEmpty() || bb == null)
                return item;

            item = new ShapeItem();
            item.setId(idSource.nextId());
            Rect bbox = new Rect(bb.getX(), bb.getY(), bb.getWidth(), bb.getHeight());
            ShapeGroup group = new ShapeGroup(new ResourceContext(idSource.nextId()));
            group.setBoundary(bbox);
            if (shapeProps.getFillColor() != null) {
                group.setFill(true);
                if (colorParams.length > 0) {
                    ColorValue partialColor = ColorConverter.toColor(colorParams);
                    if (partialColor != null)
                        group.setFillColor(partialColor);
                    else {
                        shapeProps.getFillColor().setParent(null); // 先解除原父节点
                        group.setFillColor(shapeProps.getFillColor());

                    }
                } else {
                    shapeProps.getFillColor().setParent(null); // 先解除原父节点
                    group.setFillColor(shapeProps.getFillColor());
                }
            }

            if (shapeProps.getStrokeColor() != null) {
                group.setStroke(true);
                shapeProps.getStrokeColor().setParent(null);
                group.setStrokeColor(shapeProps.getStrokeColor());
            }

            group.setLineWidth(shapeProps.getLineWidth());
            group.setMiterLimit(shapeProps.getMiterLimit());
            group.setCap(shapeProps.getCap());
            group.setJoin(shapeProps.getJoin());
            NumberList m = shapeProps.getCtm();
            if (m != null)
                group.setCtm(m);
            PathBuilder path = new PathBuilder();
            List<Integer> moveNodes = pathElement.getMoveIndices();
            List<Integer> lineTos = pathElement.getLineIndices();
            List<Integer> curveTos = pathElement.getCurveIndices();
            List<Integer> closeNodes = pathElement.getCloseIndices();

            for (int i = 0; i < positionPts.size(); ) {
                if (ShapeFactory.containsIndex(i, moveNodes)) {
                    path.moveTo(PdfGeometry.round(positionPts.get(i) - bb.getX()), PdfGeometry.round(positionPts.get(i + 1) - bb.getY()));
                    i += 2;
                } else if (ShapeFactory.containsIndex(i, lineTos)) {
                    path.lineTo(PdfGeometry.round(positionPts.get(i) - bb.getX()), PdfGeometry.round(positionPts.get(i + 1) - bb.getY()));
                    if (ShapeFactory.containsIndex(i, closeNodes))
                        path.close(); // 闭合路径
                    i += 2;
                } else if (ShapeFactory.containsIndex(i, curveTos)) {
                    path.cubicTo(
                            PdfGeometry.round(positionPts.get(i) - bb.getX()), PdfGeometry.round(positionPts.get(i + 1) - bb.getY()),
                            PdfGeometry.round(positionPts.get(i + 2) - bb.getX()), PdfGeometry.round(positionPts.get(i + 3) - bb.getY()),
                            PdfGeometry.round(positionPts.get(i + 4) - bb.getX()), PdfGeometry.round(positionPts.get(i + 5) - bb.getY())
                    );

                    if (ShapeFactory.containsIndex(i, closeNodes))
                        path.close(); // 闭合路径
                    i += 6;
                } else {
                    path.lineTo(PdfGeometry.round(positionPts.get(i) - bb.getX()), PdfGeometry.round(positionPts.get(i + 1) - bb.getY()));
                    i += 2;
                }
            }
            group.setPathData(path);

            item.setPath(group);

        }
        return item;
    }

    /**
     * PDFBox填充规则（WIND_EVEN_ODD=0，WIND_NON_ZERO=1）→ OFD填充规则
     */
    public static FillRule toFillRule(int rule) {

        if (rule == 0)
            return FillRule.Even_Odd;
        if (rule == 1)
            return FillRule.NonZero;
        return FillRule.NonZero;
    }

    /**
     * PDFBox线帽样式 → OFD线帽样式
     */
    public static LineCap toLineCap(int capStyle) {

        if (capStyle == 0)
            return LineCap.Butt;
        if (capStyle == 1)
            return LineCap.Round;
        if (capStyle == 2)
            return LineCap.Square;
        return LineCap.Butt;
    }

    /**
     * PDFBox线条连接样式 → OFD线条连接样式
     */
    public static LineJoin toLineJoin(int joinStyle) {

        if (joinStyle == 0)
            return LineJoin.Miter;
        if (joinStyle == 1)
            return LineJoin.Round;
        if (joinStyle == 2)
            return LineJoin.Bevel;
        return LineJoin.Miter;
    }

    /**
     * 返回左对齐样式
     */
    public static Align getAlignLeft() {

        return Align.left;
    }

    /**
     * PDFBox虚线模式 → OFD虚线模式
     */
    public static NumberList toDashPattern(PDLineDashPattern pdfDash) {

        NumberList dashArr = null;
        if (pdfDash != null) {
            float[] intervals = pdfDash.getDashArray();
            if (intervals.length > 0) {
                NumberList list = new NumberList();
                for (float x : intervals) {
                    // 超过10000的值按10000缩小并取整
                    if (x > 10000) {
                        int scaled = (int) (x / 10000);
                        x = scaled;
                    }
                    list.addValue(String.valueOf(PdfGeometry.toUnit(x)));
                }
                return list;
            }

        }
        return dashArr;
    }

    /**
     * float类型列表转换为double类型列表
     */
    public static List<Double> toDoubleList(List<Float> floatList) {

        List<Double> dashArr = null;
        if (floatList != null) {
            dashArr = new ArrayList<>();
            for (Float aFloat : floatList) {
                dashArr.add(PdfGeometry.toUnit(aFloat));
            }
        }
        return dashArr;
    }

    /**
     * 列表转换为可序列化数组
     */
    public static NumberList toSerializableArray(List<Double> list) {

        if (list != null) {
            Double[] dashArr = new Double[list.size()];
            list.toArray(dashArr);
            return new NumberList(dashArr);
        }
        return null;
    }

    /**
     * PDFBox变换矩阵 → OFD变换矩阵（仅保留错切分量）
     */
    public static NumberList toMatrix(Matrix matrix, boolean xform) {

        double scaleX = matrix.getScaleX();
        double scaleY = matrix.getScaleY();
        double shearX = matrix.getShearX();
        double shearY = matrix.getShearY();
        double transX = matrix.getTranslateX();
        double transY = matrix.getTranslateY();
        if (shearX == 0 && shearY == 0) return null;
        if (xform) {
            shearX= (PdfGeometry.toUnit((float)shearX)) / 2;
            shearY=(PdfGeometry.toUnit((float)shearY)) / 2;
        }
        return new NumberList(1,shearX,shearY,1,0,0);
    }

}
