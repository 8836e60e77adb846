package com.yh.zenrovo.common;

import lombok.Data;

/**
 * Parameters of one edit request: how new object IDs are handed out, and how documents are merged.
 * One instance is shared by the handlers of a request, so IDs keep rising across them.
 */
@Data
public class RequestParams {

	/**
	 * The first object ID handed out (the document's MaxUnitID + 1); 0 until the first ID is taken.
	 */
	private int firstId;

	/**
	 * How many IDs have been handed out from firstId.
	 */
	private int idCount;

	/**
	 * Merged files become extra documents (DocBody) of the package instead of pages of the first
	 * document.
	 */
	private boolean singleDocument;
}
