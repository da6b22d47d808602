/*
 * Stand-in for the native maximum entropy trainer (jnimaxent) that
 * com.ibm.nlu.tools.ac.MaxEntTrainer loads. It reads the events file ("count class context ...",
 * one event a line) and the features file ("class context", one candidate feature a line), fits a
 * conditional maximum entropy model with a Gaussian prior by sequential Newton steps, one feature
 * at a time, and writes the weight of every feature, one a line in features-file order, to
 * model + ".param". The auxiliary file names and the options other than the ones read below are
 * not used.
 *
 * Options read: intOpt3 = number of passes over the features (100 when not positive),
 * doubleOpt1 = stop once no weight changed by more than this in a pass (0 = never),
 * doubleOpt2 = variance of the Gaussian prior (1 when not positive).
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
  double count;
  int klass;
  int n;
  int *ctx;
} event;

typedef struct {
  int n, cap;
  int *ev;   /* event index */
  int *mult; /* occurrences of the context in that event */
} postings;

static void fail(JNIEnv *env, const char *msg) {
  jclass c = (*env)->FindClass(env, "java/lang/RuntimeException");
  if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

static char *cstring(JNIEnv *env, jbyteArray a) {
  int n = (*env)->GetArrayLength(env, a);
  char *s = malloc(n + 1);
  (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)s);
  s[n] = 0;
  return s;
}

/* Reads whitespace separated integers of one line; returns their count, -1 at end of file. */
static int read_ints(FILE *f, int **buf, int *cap) {
  int n = 0, c;
  for (;;) {
    long v;
    c = fgetc(f);
    while (c == ' ' || c == '\t' || c == '\r') c = fgetc(f);
    if (c == EOF) return n > 0 ? n : -1;
    if (c == '\n') return n;
    ungetc(c, f);
    if (fscanf(f, "%ld", &v) != 1) { /* skip a token that is no integer */
      while ((c = fgetc(f)) != EOF && c != ' ' && c != '\n');
      if (c == '\n') return n;
      continue;
    }
    if (n == *cap) {
      *cap = *cap ? 2 * *cap : 64;
      *buf = realloc(*buf, *cap * sizeof(int));
    }
    (*buf)[n++] = (int)v;
  }
}

JNIEXPORT void JNICALL Java_com_ibm_nlu_tools_ac_MaxEntTrainer_train(JNIEnv *env, jobject self,
    jbyteArray eventsFile, jbyteArray featuresFile, jbyteArray model,
    jbyteArray aux1, jbyteArray aux2, jbyteArray aux3, jbyteArray aux4, jbyteArray aux5, jbyteArray aux6,
    jint opt1, jint opt2, jint opt3, jint opt4, jint opt5, jint opt6, jdouble tolerance, jdouble variance) {
  char *evname = cstring(env, eventsFile), *ftname = cstring(env, featuresFile), *mname = cstring(env, model);
  char *pname = malloc(strlen(mname) + 7);
  FILE *f;
  int *buf = NULL, cap = 0, n, i, j, k, pass;
  event *ev = NULL;
  int nev = 0, evcap = 0, nclass = 0, nctx = 0;
  int *fclass = NULL, *fctx = NULL, nfeat = 0, fcap = 0;
  postings *post;
  double *lambda, *score;
  int passes = opt3 > 0 ? opt3 : 100;
  double sigma2 = variance > 0 ? variance : 1.0;

  sprintf(pname, "%s.param", mname);
  if ((f = fopen(evname, "r")) == NULL) { fail(env, "Unable to read maxent events file"); goto done; }
  while ((n = read_ints(f, &buf, &cap)) >= 0) {
    if (n < 2) continue;
    if (nev == evcap) {
      evcap = evcap ? 2 * evcap : 64;
      ev = realloc(ev, evcap * sizeof(event));
    }
    ev[nev].count = buf[0];
    ev[nev].klass = buf[1];
    ev[nev].n = n - 2;
    ev[nev].ctx = malloc((n - 1) * sizeof(int));
    memcpy(ev[nev].ctx, buf + 2, (n - 2) * sizeof(int));
    if (buf[1] >= nclass) nclass = buf[1] + 1;
    for (i = 2; i < n; i++)
      if (buf[i] >= nctx) nctx = buf[i] + 1;
    nev++;
  }
  fclose(f);
  if ((f = fopen(ftname, "r")) == NULL) { fail(env, "Unable to read maxent features file"); goto done; }
  while ((n = read_ints(f, &buf, &cap)) >= 0) {
    if (n < 2) continue;
    if (nfeat == fcap) {
      fcap = fcap ? 2 * fcap : 64;
      fclass = realloc(fclass, fcap * sizeof(int));
      fctx = realloc(fctx, fcap * sizeof(int));
    }
    fclass[nfeat] = buf[0];
    fctx[nfeat] = buf[1];
    if (buf[0] >= nclass) nclass = buf[0] + 1;
    if (buf[1] >= nctx) nctx = buf[1] + 1;
    nfeat++;
  }
  fclose(f);

  /* postings: for each context, the events holding it */
  post = calloc(nctx + 1, sizeof(postings));
  for (i = 0; i < nev; i++)
    for (j = 0; j < ev[i].n; j++) {
      postings *q = &post[ev[i].ctx[j]];
      if (q->n > 0 && q->ev[q->n - 1] == i) { q->mult[q->n - 1]++; continue; }
      if (q->n == q->cap) {
        q->cap = q->cap ? 2 * q->cap : 8;
        q->ev = realloc(q->ev, q->cap * sizeof(int));
        q->mult = realloc(q->mult, q->cap * sizeof(int));
      }
      q->ev[q->n] = i;
      q->mult[q->n++] = 1;
    }

  lambda = calloc(nfeat + 1, sizeof(double));
  score = calloc((size_t)nev * nclass + 1, sizeof(double)); /* sum of weights per event and class */
  for (pass = 0; pass < passes; pass++) {
    double maxchange = 0;
    for (k = 0; k < nfeat; k++) {
      postings *q = &post[fctx[k]];
      int y = fclass[k];
      double g = -lambda[k] / sigma2, h = 1.0 / sigma2, delta;
      for (j = 0; j < q->n; j++) {
        event *e = &ev[q->ev[j]];
        double *s = score + (size_t)q->ev[j] * nclass, max = s[0], z = 0, py;
        int c;
        for (c = 1; c < nclass; c++) if (s[c] > max) max = s[c];
        for (c = 0; c < nclass; c++) z += exp(s[c] - max);
        py = exp(s[y] - max) / z;
        g += e->count * q->mult[j] * ((e->klass == y) - py);
        h += e->count * q->mult[j] * q->mult[j] * py * (1 - py);
      }
      delta = g / h;
      lambda[k] += delta;
      for (j = 0; j < q->n; j++) score[(size_t)q->ev[j] * nclass + y] += delta * q->mult[j];
      if (fabs(delta) > maxchange) maxchange = fabs(delta);
    }
    if (tolerance > 0 && maxchange < tolerance) break;
  }

  if ((f = fopen(pname, "w")) == NULL) fail(env, "Unable to write maxent parameter file");
  else {
    for (k = 0; k < nfeat; k++) fprintf(f, "%.8g\n", lambda[k]);
    fclose(f);
  }
  free(lambda);
  free(score);
  for (i = 0; i <= nctx; i++) { free(post[i].ev); free(post[i].mult); }
  free(post);
done:
  for (i = 0; i < nev; i++) free(ev[i].ctx);
  free(ev);
  free(fclass);
  free(fctx);
  free(buf);
  free(evname);
  free(ftname);
  free(mname);
  free(pname);
}
