/*
 * Stand-in for the native action classification engine (jniac) that
 * com.ibm.nlutools.models.ActionClassification loads. The model is the file an action
 * classification build writes (com.ibm.nlu.engines.AC's format); this library loads it with that
 * engine class and ranks the model's actions for a query with it, best first, each as an
 * ActionClassificationResult (name, score). One model is loaded at a time.
 */
#include <jni.h>

static jobject model;

static jboolean failed(JNIEnv *env) {
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionClear(env);
    return JNI_TRUE;
  }
  return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ibm_nlutools_models_ActionClassification_unloadNativeEngine(JNIEnv *env, jclass cls) {
  if (model != NULL) (*env)->DeleteGlobalRef(env, model);
  model = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_ibm_nlutools_models_ActionClassification_loadNativeEngine(JNIEnv *env, jclass cls,
    jstring path) {
  jclass ac;
  jobject loaded;
  Java_com_ibm_nlutools_models_ActionClassification_unloadNativeEngine(env, cls);
  ac = (*env)->FindClass(env, "com/ibm/nlu/engines/AC");
  if (ac == NULL || failed(env)) return JNI_FALSE;
  loaded = (*env)->NewObject(env, ac, (*env)->GetMethodID(env, ac, "<init>", "(Ljava/lang/String;)V"), path);
  if (loaded == NULL || failed(env)) return JNI_FALSE;
  model = (*env)->NewGlobalRef(env, loaded);
  return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL Java_com_ibm_nlutools_models_ActionClassification_queryNativeEngine(JNIEnv *env, jclass cls,
    jstring query) {
  jclass ac, list, result, out;
  jobject targets, results;
  jobjectArray array, answer;
  jint n, i;
  if (model == NULL) return NULL;
  ac = (*env)->GetObjectClass(env, model);
  targets = (*env)->CallObjectMethod(env, model, (*env)->GetMethodID(env, ac, "getTargets", "()Ljava/util/List;"));
  if (failed(env)) return NULL;
  list = (*env)->FindClass(env, "java/util/List");
  n = (*env)->CallIntMethod(env, targets, (*env)->GetMethodID(env, list, "size", "()I"));
  results = (*env)->CallObjectMethod(env, model,
      (*env)->GetMethodID(env, ac, "classify", "(Ljava/lang/String;I)Lcom/ibm/nlu/engines/AC$ResultList;"), query, n);
  if (results == NULL || failed(env)) return NULL;
  array = (*env)->CallObjectMethod(env, results, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, results),
      "getResults", "()[Lcom/ibm/nlu/engines/AC$Result;"));
  if (array == NULL || failed(env)) return NULL;
  result = (*env)->FindClass(env, "com/ibm/nlu/engines/AC$Result");
  out = (*env)->FindClass(env, "com/ibm/nlutools/models/ActionClassificationResult");
  if (result == NULL || out == NULL || failed(env)) return NULL;
  n = (*env)->GetArrayLength(env, array);
  answer = (*env)->NewObjectArray(env, n, out, NULL);
  for (i = 0; i < n; i++) {
    jobject r = (*env)->GetObjectArrayElement(env, array, i);
    jobject a = (*env)->NewObject(env, out, (*env)->GetMethodID(env, out, "<init>", "()V"));
    (*env)->SetObjectField(env, a, (*env)->GetFieldID(env, out, "name", "Ljava/lang/String;"),
        (*env)->CallObjectMethod(env, r, (*env)->GetMethodID(env, result, "getTarget", "()Ljava/lang/String;")));
    (*env)->SetDoubleField(env, a, (*env)->GetFieldID(env, out, "score", "D"),
        (*env)->CallDoubleMethod(env, r, (*env)->GetMethodID(env, result, "getScore", "()D")));
    (*env)->SetObjectArrayElement(env, answer, i, a);
    (*env)->DeleteLocalRef(env, r);
    (*env)->DeleteLocalRef(env, a);
  }
  return answer;
}
