package com.zenrovo.gentemplate.model;

/**
 * Metadata item handed to the converter with a template.
 */
public class MetaData {
}
