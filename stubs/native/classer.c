/*
 * Stand-in for the speech engine's classer library (libclasser), which is not part of this
 * project, as the named entity model test loads it. A model is a named entity task directory (or
 * file) that a language model build writes; the stand-in checks it is there and finds no entity:
 * a query gives one phrase holding the input words, each with its input position. Built as
 * libclasser.so (soname libclasser.so), which the model test loads by path as libclasser.dll.
 */
#include <stdlib.h>
#include <sys/stat.h>
#include "classer.h"

typedef struct {
  classer_word *out;
  int phrase;
} engine;

void *classer_load(const char *model) {
  struct stat st;
  if (model == NULL || stat(model, &st) != 0) return NULL;
  return calloc(1, sizeof(engine));
}

int classer_query(void *handle, const char **words, int n, classer_word **out, int **phrases, int *nphrases) {
  engine *e = handle;
  int i;
  free(e->out);
  e->out = calloc(n > 0 ? n : 1, sizeof(classer_word));
  for (i = 0; i < n; i++) {
    e->out[i].input_index = i;
    e->out[i].vocab = "text";
    e->out[i].spelling = words[i];
  }
  e->phrase = 0;
  *out = e->out;
  *phrases = &e->phrase;
  *nphrases = 1;
  return n;
}

void classer_unload(void *handle) {
  engine *e = handle;
  if (e == NULL) return;
  free(e->out);
  free(e);
}
