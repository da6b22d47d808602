/*
 * Stand-in for the native parser (jniparser) that com.ibm.nlutools.models.Parser loads by path
 * as jniparser.dll; the parsing engine is not part of this project. A model is the parser model
 * location; the stand-in checks it is there. A query gives one flat parse of the words it is
 * given: context words (":NAME") and the brackets of a bracketed tree ("[LABEL", "LABEL]") are
 * left out, a "word_tag" gives its word, and the words follow each other under the root, as a
 * ParserNativeResult with score 1 and the parse in tbi form (the words in a row).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static int loaded;

JNIEXPORT void JNICALL Java_com_ibm_nlutools_models_Parser_unloadNativeEngine(JNIEnv *env, jclass cls) {
  loaded = 0;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_nlutools_models_Parser_loadNativeEngine(JNIEnv *env, jclass cls, jstring path) {
  struct stat st;
  const char *p;
  if (path == NULL) return JNI_FALSE;
  p = (*env)->GetStringUTFChars(env, path, NULL);
  loaded = stat(p, &st) == 0;
  (*env)->ReleaseStringUTFChars(env, path, p);
  return loaded ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_ibm_nlutools_models_Parser_queryNativeEngine(JNIEnv *env, jclass cls, jstring query) {
  jclass resultClass;
  jobject result;
  jobjectArray answer;
  jstring tbi;
  const char *q;
  char *copy, *parse, *word, *end;
  size_t len;
  if (!loaded || query == NULL) return NULL;
  resultClass = (*env)->FindClass(env, "com/ibm/nlutools/models/ParserNativeResult");
  if (resultClass == NULL) return NULL;
  q = (*env)->GetStringUTFChars(env, query, NULL);
  copy = strdup(q);
  (*env)->ReleaseStringUTFChars(env, query, q);
  parse = calloc(strlen(copy) + 1, 1);
  for (word = strtok(copy, " \t\r\n"); word != NULL; word = strtok(NULL, " \t\r\n")) {
    len = strlen(word);
    if (word[0] == ':' || word[0] == '[' || word[len - 1] == ']') continue;
    end = strchr(word, '_');
    if (end != NULL && end != word) *end = '\0';
    if (parse[0] != '\0') strcat(parse, " ");
    strcat(parse, word);
  }
  tbi = (*env)->NewStringUTF(env, parse);
  free(parse);
  free(copy);
  result = (*env)->NewObject(env, resultClass, (*env)->GetMethodID(env, resultClass, "<init>", "()V"));
  (*env)->SetDoubleField(env, result, (*env)->GetFieldID(env, resultClass, "score", "D"), 1.0);
  (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, resultClass, "tbi", "Ljava/lang/String;"), tbi);
  answer = (*env)->NewObjectArray(env, 1, resultClass, result);
  return answer;
}
