package com.welmerex.gaea.client.html.model;

/**
 * Length attributes of an element, kept by its AttributeSet. No length is read from the markup
 * yet, so it holds nothing.
 */
public class AttributeLength {
}
