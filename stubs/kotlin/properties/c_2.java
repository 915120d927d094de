// Stand-in for the delegate interface that the lifecycle scope delegates implement under the
// obfuscated name kotlin.properties.c_2 (Java, since Kotlin refuses declarations in package kotlin).
// The delegates call none of its members, so it declares none.
package kotlin.properties;

public interface c_2<T, V> {
}
