/*
 * NetworkUtils.encode: the bytes of data XOR-ed with the bytes of key (repeated), as lower-case hex.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_lt_bravirex_library_network_NetworkUtils_encode(JNIEnv *env, jclass cls, jstring data, jstring key)
{
    static const char hex[] = "0123456789abcdef";
    const char *d = (*env)->GetStringUTFChars(env, data, NULL);
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    size_t dlen = strlen(d), klen = strlen(k);
    char *out = malloc(dlen * 2 + 1);
    for (size_t i = 0; i < dlen; i++) {
        unsigned char c = (unsigned char) d[i] ^ (klen ? (unsigned char) k[i % klen] : 0);
        out[2 * i] = hex[c >> 4];
        out[2 * i + 1] = hex[c & 15];
    }
    out[dlen * 2] = '\0';
    (*env)->ReleaseStringUTFChars(env, data, d);
    (*env)->ReleaseStringUTFChars(env, key, k);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
