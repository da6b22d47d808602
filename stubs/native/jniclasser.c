/*
 * Stand-in for the JNI part of the native classer (jniclasser) that
 * com.ibm.nlutools.models.Classifier loads after libclasser: hands the model and the queried
 * words to the classer engine (classer.c) and returns its words as a ClassifierNativeResult
 * (out_words, outphrase_indices).
 */
#include <jni.h>
#include <stdlib.h>
#include "classer.h"

static void *model;

JNIEXPORT void JNICALL Java_com_ibm_nlutools_models_Classifier_unloadNativeEngine(JNIEnv *env, jclass cls) {
  classer_unload(model);
  model = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_nlutools_models_Classifier_loadNativeEngine(JNIEnv *env, jclass cls, jstring path) {
  const char *p;
  Java_com_ibm_nlutools_models_Classifier_unloadNativeEngine(env, cls);
  if (path == NULL) return JNI_FALSE;
  p = (*env)->GetStringUTFChars(env, path, NULL);
  model = classer_load(p);
  (*env)->ReleaseStringUTFChars(env, path, p);
  return model != NULL;
}

JNIEXPORT jobject JNICALL Java_com_ibm_nlutools_models_Classifier_queryNativeEngine(JNIEnv *env, jclass cls,
    jobjectArray sentence, jint num_tokens) {
  jclass resultClass, wordClass;
  jobject result;
  jobjectArray words;
  jintArray indices;
  jstring *strings;
  const char **chars;
  classer_word *out;
  int *phrases, nphrases, n, i;
  if (model == NULL) return NULL;
  resultClass = (*env)->FindClass(env, "com/ibm/nlutools/models/ClassifierNativeResult");
  wordClass = (*env)->FindClass(env, "com/ibm/nlutools/models/ClassifierWord");
  if (resultClass == NULL || wordClass == NULL) return NULL;
  strings = calloc(num_tokens > 0 ? num_tokens : 1, sizeof(jstring));
  chars = calloc(num_tokens > 0 ? num_tokens : 1, sizeof(char *));
  for (i = 0; i < num_tokens; i++) {
    strings[i] = (*env)->GetObjectArrayElement(env, sentence, i);
    chars[i] = (*env)->GetStringUTFChars(env, strings[i], NULL);
  }
  n = classer_query(model, chars, num_tokens, &out, &phrases, &nphrases);
  words = (*env)->NewObjectArray(env, n, wordClass, NULL);
  for (i = 0; i < n; i++) {
    jobject w = (*env)->NewObject(env, wordClass, (*env)->GetMethodID(env, wordClass, "<init>", "()V"));
    jstring vocab = (*env)->NewStringUTF(env, out[i].vocab);
    jstring spelling = (*env)->NewStringUTF(env, out[i].spelling);
    (*env)->SetIntField(env, w, (*env)->GetFieldID(env, wordClass, "input_index", "I"), out[i].input_index);
    (*env)->SetFloatField(env, w, (*env)->GetFieldID(env, wordClass, "score", "F"), out[i].score);
    (*env)->SetFloatField(env, w, (*env)->GetFieldID(env, wordClass, "cum_score", "F"), out[i].cum_score);
    (*env)->SetObjectField(env, w, (*env)->GetFieldID(env, wordClass, "vocab", "Ljava/lang/String;"), vocab);
    (*env)->SetObjectField(env, w, (*env)->GetFieldID(env, wordClass, "spelling", "Ljava/lang/String;"), spelling);
    (*env)->SetObjectArrayElement(env, words, i, w);
    (*env)->DeleteLocalRef(env, w);
    (*env)->DeleteLocalRef(env, vocab);
    (*env)->DeleteLocalRef(env, spelling);
  }
  indices = (*env)->NewIntArray(env, nphrases);
  (*env)->SetIntArrayRegion(env, indices, 0, nphrases, phrases);
  for (i = 0; i < num_tokens; i++) {
    (*env)->ReleaseStringUTFChars(env, strings[i], chars[i]);
    (*env)->DeleteLocalRef(env, strings[i]);
  }
  free(strings);
  free(chars);
  result = (*env)->NewObject(env, resultClass, (*env)->GetMethodID(env, resultClass, "<init>", "()V"));
  (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, resultClass, "out_words", "[Lcom/ibm/nlutools/models/ClassifierWord;"), words);
  (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, resultClass, "outphrase_indices", "[I"), indices);
  return result;
}
