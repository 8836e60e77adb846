package com.zenrovo.gentemplate.model;

/**
 * Attachment handed to the converter with a template.
 */
public class Attachments {
}
