package com.yh.zenrovo.engine.service.merge;

import com.yh.zenrovo.common.model.BuildOptions;
import com.yh.zenrovo.common.model.PageRange;

import java.util.List;
import java.util.Map;

/**
 * Merges whole OFD packages into the first document of a handler: every page of each package is
 * appended, with new IDs and its resources copied, through the handler's page-range insert.
 */
public class ResourceMerger {

	private DocumentMerger handler;

	public void setHandler(DocumentMerger handler) {
		this.handler = handler;
	}

	/**
	 * @param packages the unzipped packages, in order
	 * @return the complete files of the merged package
	 */
	public Map<String, byte[]> mergeAll(List<Map<String, byte[]>> packages) {
		for (Map<String, byte[]> files : packages) {
			PageRange range = new PageRange();
			// The insert position is the current page count of the target, read again for each
			// package, so its pages go after everything merged so far.
			range.setInsertAt(handler.getDocument(0).getPages().getPage().size());
			range.setStartPage(1);
			// From page 1 to Integer.MAX_VALUE, which covers every page of the package.
			range.setEndPage(Integer.MAX_VALUE);
			BuildOptions options = new BuildOptions();
			options.setPageRange(range);
			// The package's files are given to the handler before its build.
			handler.setFiles(files);
			handler.buildFiles(options);
		}
		return handler.get();
	}
}
