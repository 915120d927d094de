// Stand-in for media3's UnstableApi marker annotation.
package androidx.media3.common.util

@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
annotation class UnstableApi
