/*
 * Interface of the classer engine stand-in (libclasser, classer.c) that jniclasser.c calls.
 */
typedef struct {
  int input_index; /* position in the input, or -1 for a class bracket */
  float score, cum_score;
  const char *vocab, *spelling;
} classer_word;

void *classer_load(const char *model);
/* Classes the words; returns the number of output words in *out (owned by the engine until the
 * next query) and the start of each phrase in *phrases, *nphrases of them. */
int classer_query(void *engine, const char **words, int n, classer_word **out, int **phrases, int *nphrases);
void classer_unload(void *engine);
