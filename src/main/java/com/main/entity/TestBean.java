/*
 * Declares an empty class with no fields or methods.
 */
package com.main.entity;

public class TestBean {

}
