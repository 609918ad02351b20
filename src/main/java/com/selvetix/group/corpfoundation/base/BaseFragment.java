/*
 * An empty base class with no members or superclass.
 */
package com.selvetix.group.corpfoundation.base;

public class BaseFragment{

}
