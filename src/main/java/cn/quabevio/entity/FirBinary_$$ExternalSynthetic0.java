/*
 * An empty public class that declares no fields, constructors or methods.
 */
package cn.quabevio.entity;

public class FirBinary_$$ExternalSynthetic0 {
}
