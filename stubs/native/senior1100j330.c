/*
 * Stand-in for the native library "senior1100j330" (lib/NativeCall), which cannot be had.
 * Only encryptString is called. It XORs each byte with a key byte chosen by the byte's position
 * in its file: the second argument is where the buffer starts (modulo 1024), so a slice cut
 * anywhere out of a file encoded from position 0 decodes the same as the whole file. Applying it
 * twice gives the input back, so the same call writes and reads.
 */
#include <jni.h>

static unsigned char key_at(int position)
{
    int p = position & 1023;
    return (unsigned char) ((p * 73 + (p >> 3) * 29 + 0x5A) & 0xFF);
}

JNIEXPORT jbyteArray JNICALL
Java_com_fentalor_lib_NativeCall_encryptString(JNIEnv *env, jobject self, jbyteArray input, jint start)
{
    (void) self;
    jsize length = (*env)->GetArrayLength(env, input);
    jbyteArray output = (*env)->NewByteArray(env, length);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    for (jsize i = 0; i < length; i++) {
        bytes[i] = (jbyte) (bytes[i] ^ key_at(start + i));
    }
    (*env)->SetByteArrayRegion(env, output, 0, length, bytes);
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return output;
}
