package com.yh.zenrovo.engine.model;

import lombok.Data;

/**
 * A resource renumbered while merging: old and new ID, and for resources with a file, the file
 * name in the source document, the new file name and the BaseLoc of the resource list.
 */
@Data
public class ResourceRef {

	private long oldId;

	private long newId;

	private String fileName;

	private String targetName;

	private String baseLoc;

	/**
	 * For resources without a file; fileName, targetName and baseLoc stay null.
	 */
	public ResourceRef(long oldId, long newId) {
		this.oldId = oldId;
		this.newId = newId;
	}

	/**
	 * For file-backed resources: fileName in the source document is mapped to targetName under
	 * baseLoc.
	 */
	public ResourceRef(long oldId, long newId, String fileName, String targetName, String baseLoc) {
		this(oldId, newId);
		this.fileName = fileName;
		this.targetName = targetName;
		this.baseLoc = baseLoc;
	}
}
