/*
 * Stand-in for the native linear trainer (jnilinear) that com.ibm.nlu.tools.ac.LinearTrainer
 * loads. It trains one linear classifier per target (one against the rest) as an L2-regularized,
 * L2-loss support vector machine by dual coordinate descent, each sample weighted by its sentence
 * weight, and writes linear.mdl in the working directory in the layout LinearTrainer.reload
 * reads: one header line, then per target, in target index order, a line whose sixth field is
 * the bias and a sparse weight line "count index weight index weight ...".
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define COST 1.0
#define MAX_ITER 1000
#define EPS 0.001

typedef struct {
  int target;
  int n;
  int *idx;
  float *val;
  double weight;
} sample;

typedef struct {
  sample *s;
  int ns, cap;
  int nfeat, ntarget;
} trainer;

static void fail(JNIEnv *env, const char *msg) {
  jclass c = (*env)->FindClass(env, "java/lang/RuntimeException");
  if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

JNIEXPORT jlong JNICALL Java_com_ibm_nlu_tools_ac_LinearTrainer_init(JNIEnv *env, jobject self) {
  return (jlong)(intptr_t)calloc(1, sizeof(trainer));
}

JNIEXPORT void JNICALL Java_com_ibm_nlu_tools_ac_LinearTrainer_add(JNIEnv *env, jobject self, jlong handle,
    jint target, jintArray ngidx, jfloatArray ctidx, jdouble weight) {
  trainer *t = (trainer *)(intptr_t)handle;
  int n = (*env)->GetArrayLength(env, ngidx);
  sample *s;
  int i;
  if (t->ns == t->cap) {
    t->cap = t->cap ? 2 * t->cap : 64;
    t->s = realloc(t->s, t->cap * sizeof(sample));
  }
  s = &t->s[t->ns++];
  s->target = target;
  s->n = n;
  s->weight = weight;
  s->idx = malloc((n + 1) * sizeof(int));
  s->val = malloc((n + 1) * sizeof(float));
  (*env)->GetIntArrayRegion(env, ngidx, 0, n, s->idx);
  (*env)->GetFloatArrayRegion(env, ctidx, 0, n, s->val);
  for (i = 0; i < n; i++)
    if (s->idx[i] >= t->nfeat) t->nfeat = s->idx[i] + 1;
  if (target >= t->ntarget) t->ntarget = target + 1;
}

/* Trains target k against the rest; w has nfeat entries, the bias is returned in *b. */
static void train_one(trainer *t, int k, double *w, double *b) {
  double *alpha = calloc(t->ns, sizeof(double));
  double *qd = malloc(t->ns * sizeof(double));
  double *diag = malloc(t->ns * sizeof(double));
  int i, j, iter;
  memset(w, 0, t->nfeat * sizeof(double));
  *b = 0;
  for (i = 0; i < t->ns; i++) {
    sample *s = &t->s[i];
    double c = COST * (s->weight > 0 ? s->weight : 0);
    diag[i] = c > 0 ? 0.5 / c : 1e12; /* a weightless sample cannot move */
    qd[i] = diag[i] + 1.0;            /* 1.0 for the bias feature */
    for (j = 0; j < s->n; j++) qd[i] += (double)s->val[j] * s->val[j];
  }
  for (iter = 0; iter < MAX_ITER; iter++) {
    double maxpg = 0;
    for (i = 0; i < t->ns; i++) {
      sample *s = &t->s[i];
      double y = s->target == k ? 1.0 : -1.0;
      double g = *b, pg, old, d;
      for (j = 0; j < s->n; j++) g += w[s->idx[j]] * s->val[j];
      g = y * g - 1.0 + diag[i] * alpha[i];
      pg = alpha[i] == 0 && g > 0 ? 0 : g;
      if (pg < 0 ? -pg > maxpg : pg > maxpg) maxpg = pg < 0 ? -pg : pg;
      if (pg == 0) continue;
      old = alpha[i];
      alpha[i] = old - g / qd[i];
      if (alpha[i] < 0) alpha[i] = 0;
      d = (alpha[i] - old) * y;
      for (j = 0; j < s->n; j++) w[s->idx[j]] += d * s->val[j];
      *b += d;
    }
    if (maxpg < EPS) break;
  }
  free(alpha);
  free(qd);
  free(diag);
}

JNIEXPORT void JNICALL Java_com_ibm_nlu_tools_ac_LinearTrainer_build(JNIEnv *env, jobject self, jlong handle,
    jstring acfile) {
  trainer *t = (trainer *)(intptr_t)handle;
  double *w = malloc((t->nfeat + 1) * sizeof(double));
  double b;
  int k, j, count;
  FILE *out = fopen("linear.mdl", "w");
  if (out == NULL) {
    free(w);
    fail(env, "Unable to write linear.mdl");
    return;
  }
  fprintf(out, "linear targets %d features %d samples %d\n", t->ntarget, t->nfeat, t->ns);
  for (k = 0; k < t->ntarget; k++) {
    train_one(t, k, w, &b);
    fprintf(out, "target %d features %d bias %.8g\n", k, t->nfeat, b);
    for (count = 0, j = 0; j < t->nfeat; j++)
      if (w[j] != 0) count++;
    fprintf(out, "%d", count);
    for (j = 0; j < t->nfeat; j++)
      if (w[j] != 0) fprintf(out, " %d %.8g", j, w[j]);
    fprintf(out, "\n");
  }
  fclose(out);
  free(w);
}
