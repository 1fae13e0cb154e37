/* Plain stand-in for the short-video SDK's native libraries QuCore and QuCore-ThirdParty, which App loads at
 * start. The SDK's own code is not to be had; the Java stand-ins in stubs/java do the work, so this library
 * only has to load. */

/* JNI_VERSION_1_6, as the JVM expects from a library's JNI_OnLoad */
int JNI_OnLoad(void *vm, void *reserved) {
    return 0x00010006;
}
