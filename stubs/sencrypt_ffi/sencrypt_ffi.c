/*
 * Stand-in for the native library sencrypt_ffi (not the real one): it exports the symbols that
 * uniffi/sencrypt_ffi/UniffiLib.kt binds, with the same ABI, and does each job for real against
 * the server stand-in (stubs/server) over HTTP with libcurl. The real library's end-to-end
 * cryptography is not rebuilt: an identity key is 32 random bytes, its public half a hash of it,
 * files are masked with a per-file key stream, and "verified" means that the key a message came
 * with is the one its sender published.
 *
 * The setting SENCRYPT_SERVER (e.g. http://127.0.0.1:8470) takes the place of the scheme and host
 * of every server URL, keeping its path; unset, every server call fails.
 *
 * Wire format to the server: a request body is hex fields, one a line; an answer is lines of
 * hex fields split by spaces; an error is a non-200 status with a plain message.
 */
#include <curl/curl.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { uint64_t capacity; uint64_t len; uint8_t *data; } RustBuffer;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;

typedef struct {
    int refs;
    char id[33], number[17], secret[65], pub[65];
    char *username, *key_path;
} Account;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static const char *DEFAULT_SERVER = "https://relay.example/sencrypt";

/* ---------- buffers ---------- */

typedef struct { uint8_t *p; size_t n, cap; } Buf;

static void put(Buf *b, const void *d, size_t n) {
    if (b->n + n > b->cap) { b->cap = (b->n + n) * 2 + 16; b->p = realloc(b->p, b->cap); }
    memcpy(b->p + b->n, d, n); b->n += n;
}
static void put_u8(Buf *b, uint8_t v) { put(b, &v, 1); }
static void put_i32(Buf *b, uint32_t v) { uint8_t x[4] = { v >> 24, v >> 16, v >> 8, v }; put(b, x, 4); }
static void put_u64(Buf *b, uint64_t v) { put_i32(b, v >> 32); put_i32(b, (uint32_t)v); }
static void put_str(Buf *b, const char *s) { put_i32(b, strlen(s)); put(b, s, strlen(s)); }
static void put_bytes(Buf *b, const uint8_t *d, size_t n) { put_i32(b, n); put(b, d, n); }

static RustBuffer to_rb(Buf *b) {
    RustBuffer r = { b->cap ? b->cap : 1, b->n, b->p ? b->p : malloc(1) };
    return r;
}
static RustBuffer rb_str(const char *s) { Buf b = {0}; put(&b, s, strlen(s)); return to_rb(&b); }

/* A lowered String is raw UTF-8; the argument buffer is owned, and freed, here. */
static char *take_str(RustBuffer rb) {
    char *s = malloc(rb.len + 1);
    if (rb.len) memcpy(s, rb.data, rb.len);
    s[rb.len] = 0; free(rb.data);
    return s;
}
/* A lowered ByteArray is a big-endian count followed by the bytes. */
static uint8_t *take_bytes(RustBuffer rb, size_t *n) {
    *n = rb.len >= 4 ? (size_t)rb.data[0] << 24 | rb.data[1] << 16 | rb.data[2] << 8 | rb.data[3] : 0;
    if (*n > rb.len - 4) *n = rb.len >= 4 ? rb.len - 4 : 0;
    uint8_t *d = malloc(*n + 1);
    if (*n) memcpy(d, rb.data + 4, *n);
    free(rb.data);
    return d;
}

static void fail(RustCallStatus *st, const char *fmt, ...) {
    char msg[512]; va_list ap; va_start(ap, fmt); vsnprintf(msg, sizeof msg, fmt, ap); va_end(ap);
    Buf b = {0}; put_i32(&b, 1); put_str(&b, msg);
    st->code = 1; st->error_buf = to_rb(&b);
}

/* ---------- hashing, keys, hex ---------- */

static uint64_t hash64(const char *s, size_t n, uint64_t seed) {
    uint64_t h = 1469598103934665603ULL ^ (seed * 0x9E3779B97F4A7C15ULL);
    for (size_t i = 0; i < n; i++) { h ^= (uint8_t)s[i]; h *= 1099511628211ULL; }
    h ^= h >> 31; h *= 0xBF58476D1CE4E5B9ULL; h ^= h >> 29; h *= 0x94D049BB133111EBULL; h ^= h >> 32;
    return h;
}
static void hex(const uint8_t *d, size_t n, char *out) {
    for (size_t i = 0; i < n; i++) sprintf(out + 2 * i, "%02x", d[i]);
    out[2 * n] = 0;
}
static size_t unhex(const char *s, size_t n, uint8_t *out) {
    size_t k = 0;
    for (size_t i = 0; i + 2 <= n; i += 2) {
        unsigned v; sscanf(s + i, "%2x", &v); out[k++] = v;
    }
    return k;
}
static void random_bytes(uint8_t *d, size_t n) {
    FILE *f = fopen("/dev/urandom", "rb");
    if (!f || fread(d, 1, n, f) != n) abort();
    fclose(f);
}
static void public_key(Account *a) {
    uint8_t h[32];
    for (int i = 0; i < 4; i++) { uint64_t v = hash64(a->secret, 64, i); memcpy(h + 8 * i, &v, 8); }
    hex(h, 32, a->pub);
}
/* Masks or unmasks data with the key stream that key gives. */
static void mask(uint8_t *d, size_t n, const uint8_t *key, size_t kn) {
    for (size_t i = 0; i < n; i += 8) {
        uint64_t v = hash64((const char *)key, kn, i / 8 + 1);
        for (size_t j = 0; j < 8 && i + j < n; j++) d[i + j] ^= (uint8_t)(v >> (8 * j));
    }
}

/* ---------- key file ---------- */

static int save(Account *a) {
    FILE *f = fopen(a->key_path, "w");
    if (!f) return 0;
    fprintf(f, "%s\n%s\n%s\n%s\n", a->id, a->number, a->secret, a->username ? a->username : "");
    return fclose(f) == 0;
}
static Account *load(const char *path) {
    FILE *f = fopen(path, "r");
    if (!f) return NULL;
    Account *a = calloc(1, sizeof *a);
    char user[512] = "";
    int ok = fscanf(f, "%32s %16s %64s", a->id, a->number, a->secret) == 3;
    if (ok && fgetc(f) == '\n' && fgets(user, sizeof user, f)) user[strcspn(user, "\n")] = 0;
    fclose(f);
    if (!ok || strlen(a->secret) != 64) { free(a); return NULL; }
    a->refs = 1; a->key_path = strdup(path); a->username = user[0] ? strdup(user) : NULL;
    public_key(a);
    return a;
}
static void new_identity(Account *a) {
    uint8_t s[32]; random_bytes(s, 32); hex(s, 32, a->secret); public_key(a);
}
static void release(Account *a) {
    pthread_mutex_lock(&lock);
    int left = --a->refs;
    pthread_mutex_unlock(&lock);
    if (left == 0) { free(a->username); free(a->key_path); free(a); }
}

/* ---------- HTTP ---------- */

typedef struct { long status; char *body; size_t n; } Reply;

static size_t collect(char *d, size_t sz, size_t nm, void *u) {
    Reply *r = u; size_t n = sz * nm;
    r->body = realloc(r->body, r->n + n + 1); memcpy(r->body + r->n, d, n); r->n += n; r->body[r->n] = 0;
    return n;
}

static void init_curl(void) { curl_global_init(CURL_GLOBAL_DEFAULT); }

/* POSTs the fields to server/op. On success returns 1 with the answer in r; else sets st. */
static int call(RustCallStatus *st, const char *server, const char *op, Reply *r, int nf, ...) {
    static pthread_once_t once = PTHREAD_ONCE_INIT;
    pthread_once(&once, init_curl);
    const char *base = getenv("SENCRYPT_SERVER");
    if (!base || !*base) { fail(st, "SENCRYPT_SERVER is not set"); return 0; }
    const char *scheme = strstr(server, "://");
    const char *path = scheme ? strchr(scheme + 3, '/') : NULL;
    char url[1024];
    snprintf(url, sizeof url, "%s%s/%s", base, path ? path : "", op);
    Buf body = {0};
    va_list ap; va_start(ap, nf);
    for (int i = 0; i < nf; i++) {
        const char *f = va_arg(ap, const char *); size_t n = va_arg(ap, size_t);
        char *h = malloc(2 * n + 1); hex((const uint8_t *)f, n, h);
        put(&body, h, 2 * n); put_u8(&body, '\n'); free(h);
    }
    va_end(ap);
    CURL *c = curl_easy_init();
    memset(r, 0, sizeof *r); r->body = calloc(1, 1);
    curl_easy_setopt(c, CURLOPT_URL, url);
    curl_easy_setopt(c, CURLOPT_POSTFIELDS, body.p ? (char *)body.p : "");
    curl_easy_setopt(c, CURLOPT_POSTFIELDSIZE, (long)body.n);
    curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, collect);
    curl_easy_setopt(c, CURLOPT_WRITEDATA, r);
    curl_easy_setopt(c, CURLOPT_TIMEOUT, 30L);
    CURLcode res = curl_easy_perform(c);
    curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &r->status);
    curl_easy_cleanup(c); free(body.p);
    if (res != CURLE_OK) { fail(st, "server unreachable: %s", curl_easy_strerror(res)); free(r->body); return 0; }
    if (r->status != 200) { fail(st, "%s", r->body); free(r->body); return 0; }
    return 1;
}
#define F(s) (s), strlen(s)

/* Splits one answer line into its hex fields, decoded in place; returns the count. */
static int fields(char *line, char **out, size_t *lens, int max) {
    int k = 0;
    for (char *p = line; k < max; k++) {
        char *e = strchr(p, ' ');
        size_t n = e ? (size_t)(e - p) : strlen(p);
        lens[k] = unhex(p, n, (uint8_t *)p); p[lens[k]] = 0; out[k] = p;
        if (!e) return k + 1;
        p = e + 1;
    }
    return k;
}

/* ---------- checksums and buffers ---------- */

uint32_t ffi_sencrypt_ffi_uniffi_contract_version(void) { return 26; }
uint16_t uniffi_sencrypt_ffi_checksum_func_account_exists(void) { return 40915; }
uint16_t uniffi_sencrypt_ffi_checksum_func_create_account(void) { return 14829; }
uint16_t uniffi_sencrypt_ffi_checksum_func_download_attachment(void) { return 60015; }
uint16_t uniffi_sencrypt_ffi_checksum_func_login_account(void) { return 14874; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_account_id(void) { return 39739; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_account_number(void) { return 60162; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_publish(void) { return 49617; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_receive(void) { return 8331; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_register(void) { return 31413; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_resolve(void) { return 40597; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_safety_number(void) { return 63517; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_disappearing(void) { return 41780; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_file(void) { return 50526; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_friend_accept(void) { return 25048; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_friend_request(void) { return 35341; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_send_text(void) { return 48679; }
uint16_t uniffi_sencrypt_ffi_checksum_method_mobileaccount_username(void) { return 60463; }

RustBuffer ffi_sencrypt_ffi_rustbuffer_alloc(uint64_t size, RustCallStatus *st) {
    RustBuffer r = { size, size, calloc(1, size ? size : 1) };
    return r;
}
RustBuffer ffi_sencrypt_ffi_rustbuffer_from_bytes(ForeignBytes b, RustCallStatus *st) {
    Buf x = {0}; put(&x, b.data, b.len); return to_rb(&x);
}
void ffi_sencrypt_ffi_rustbuffer_free(RustBuffer b, RustCallStatus *st) { free(b.data); }
RustBuffer ffi_sencrypt_ffi_rustbuffer_reserve(RustBuffer b, uint64_t add, RustCallStatus *st) {
    if (b.capacity - b.len < add) { b.capacity = b.len + add; b.data = realloc(b.data, b.capacity ? b.capacity : 1); }
    return b;
}

void *uniffi_sencrypt_ffi_fn_clone_mobileaccount(void *p, RustCallStatus *st) {
    pthread_mutex_lock(&lock); ((Account *)p)->refs++; pthread_mutex_unlock(&lock);
    return p;
}
void uniffi_sencrypt_ffi_fn_free_mobileaccount(void *p, RustCallStatus *st) { release(p); }

/* ---------- functions ---------- */

int8_t uniffi_sencrypt_ffi_fn_func_account_exists(RustBuffer key_path, RustCallStatus *st) {
    char *path = take_str(key_path);
    Account *a = load(path);
    free(path);
    if (a) release(a);
    return a != NULL;
}

void *uniffi_sencrypt_ffi_fn_func_create_account(RustBuffer key_path, RustCallStatus *st) {
    Account *a = calloc(1, sizeof *a);
    uint8_t id[16], num[16];
    random_bytes(id, 16); random_bytes(num, 16);
    hex(id, 16, a->id);
    for (int i = 0; i < 16; i++) a->number[i] = '0' + num[i] % 10;
    new_identity(a);
    a->refs = 1; a->key_path = take_str(key_path);
    if (!save(a)) { fail(st, "cannot write %s", a->key_path); release(a); return NULL; }
    return a;
}

void *uniffi_sencrypt_ffi_fn_func_login_account(RustBuffer key_path, RustBuffer number, RustCallStatus *st) {
    char *path = take_str(key_path), *num = take_str(number);
    Account *a = load(path);
    if (a && strcmp(a->number, num) == 0) { free(path); free(num); return a; }
    if (a) release(a);
    a = NULL;
    Reply r;
    if (!*num) fail(st, "account number is empty");
    else if (call(st, DEFAULT_SERVER, "lookup", &r, 1, F(num))) {
        char *f[2]; size_t n[2];
        if (fields(r.body, f, n, 2) == 2 && n[0] == 32 && strlen(num) <= 16) {
            a = calloc(1, sizeof *a);
            strcpy(a->id, f[0]); strcpy(a->number, num);
            a->username = n[1] ? strdup(f[1]) : NULL;
            new_identity(a);
            a->refs = 1; a->key_path = strdup(path);
            if (!save(a)) { fail(st, "cannot write %s", path); release(a); a = NULL; }
        } else fail(st, "bad answer from server");
        free(r.body);
    }
    free(path); free(num);
    return a;
}

RustBuffer uniffi_sencrypt_ffi_fn_func_download_attachment(RustBuffer server, RustBuffer blob_id, RustBuffer key, RustCallStatus *st) {
    char *srv = take_str(server), *blob = take_str(blob_id);
    size_t kn; uint8_t *k = take_bytes(key, &kn);
    RustBuffer out = {0};
    Reply r;
    if (call(st, srv, "blobget", &r, 1, F(blob))) {
        char *f[1]; size_t n[1];
        fields(r.body, f, n, 1);
        mask((uint8_t *)f[0], n[0], k, kn);
        Buf b = {0}; put_bytes(&b, (uint8_t *)f[0], n[0]); out = to_rb(&b);
        free(r.body);
    }
    free(srv); free(blob); free(k);
    return out;
}

/* ---------- methods; each consumes the clone of the account it is handed ---------- */

RustBuffer uniffi_sencrypt_ffi_fn_method_mobileaccount_account_id(void *p, RustCallStatus *st) {
    RustBuffer r = rb_str(((Account *)p)->id); release(p); return r;
}
RustBuffer uniffi_sencrypt_ffi_fn_method_mobileaccount_account_number(void *p, RustCallStatus *st) {
    RustBuffer r = rb_str(((Account *)p)->number); release(p); return r;
}
RustBuffer uniffi_sencrypt_ffi_fn_method_mobileaccount_username(void *p, RustCallStatus *st) {
    Account *a = p; Buf b = {0};
    pthread_mutex_lock(&lock);
    if (a->username) { put_u8(&b, 1); put_str(&b, a->username); } else put_u8(&b, 0);
    pthread_mutex_unlock(&lock);
    release(p);
    return to_rb(&b);
}

void uniffi_sencrypt_ffi_fn_method_mobileaccount_publish(void *p, RustBuffer server, RustCallStatus *st) {
    Account *a = p; char *srv = take_str(server); Reply r;
    if (call(st, srv, "publish", &r, 3, F(a->id), F(a->number), F(a->pub))) free(r.body);
    free(srv); release(a);
}

void uniffi_sencrypt_ffi_fn_method_mobileaccount_register(void *p, RustBuffer server, RustBuffer username, RustCallStatus *st) {
    Account *a = p; char *srv = take_str(server), *user = take_str(username); Reply r;
    if (call(st, srv, "register", &r, 4, F(a->id), F(a->number), F(a->pub), F(user))) {
        free(r.body);
        pthread_mutex_lock(&lock);
        free(a->username); a->username = strdup(user);
        pthread_mutex_unlock(&lock);
        save(a);
    }
    free(srv); free(user); release(a);
}

/* Sends one field to op and returns the first field of the answer, or an empty buffer on failure. */
static RustBuffer ask(void *p, RustBuffer server, RustBuffer arg, const char *op, RustCallStatus *st) {
    char *srv = take_str(server), *x = take_str(arg); Reply r; RustBuffer out = {0};
    if (call(st, srv, op, &r, 1, F(x))) {
        char *f[1]; size_t n[1]; fields(r.body, f, n, 1);
        out = rb_str(f[0]); free(r.body);
    }
    free(srv); free(x); release(p);
    return out;
}
RustBuffer uniffi_sencrypt_ffi_fn_method_mobileaccount_resolve(void *p, RustBuffer server, RustBuffer peer, RustCallStatus *st) {
    return ask(p, server, peer, "resolve", st);
}

RustBuffer uniffi_sencrypt_ffi_fn_method_mobileaccount_safety_number(void *p, RustBuffer server, RustBuffer peer, RustCallStatus *st) {
    Account *a = uniffi_sencrypt_ffi_fn_clone_mobileaccount(p, st); /* ask() consumes one reference */
    char mine[65]; strcpy(mine, a->pub);
    RustBuffer theirs = ask(p, server, peer, "key", st);
    if (st->code) { release(a); return theirs; }
    char both[140]; size_t tn = theirs.len < 64 ? theirs.len : 64;
    char t[65]; memcpy(t, theirs.data, tn); t[tn] = 0; free(theirs.data);
    /* The same on both sides: the two public keys in sorted order. */
    snprintf(both, sizeof both, "%s:%s", strcmp(mine, t) < 0 ? mine : t, strcmp(mine, t) < 0 ? t : mine);
    char out[72] = ""; char *o = out;
    for (int i = 0; i < 12; i++) o += sprintf(o, i ? " %05u" : "%05u", (unsigned)(hash64(both, strlen(both), 100 + i) % 100000));
    release(a);
    return rb_str(out);
}

/* Queues one message for peer; returns the server's id for it, or NULL with st set. */
static char *send_msg(Account *a, const char *srv, const char *peer, const char *kind, const char *text,
                      const char *fname, const char *mime, const char *size, const char *blob, const char *key, RustCallStatus *st) {
    Reply r; char *id = NULL;
    if (call(st, srv, "send", &r, 10, F(a->id), F(peer), F(kind), F(text), F(a->pub), F(fname), F(mime), F(size), F(blob), F(key))) {
        char *f[1]; size_t n[1]; fields(r.body, f, n, 1);
        id = strdup(f[0]); free(r.body);
    }
    return id;
}
static RustBuffer send_simple(void *p, RustBuffer server, RustBuffer peer, const char *kind, const char *text, RustCallStatus *st) {
    char *srv = take_str(server), *to = take_str(peer);
    char *id = send_msg(p, srv, to, kind, text, "", "", "", "", "", st);
    RustBuffer out = {0};
    if (id) { out = rb_str(id); free(id); }
    free(srv); free(to); release(p);
    return out;
}

void uniffi_sencrypt_ffi_fn_method_mobileaccount_send_text(void *p, RustBuffer server, RustBuffer peer, RustBuffer text, RustCallStatus *st) {
    char *t = take_str(text);
    RustBuffer id = send_simple(p, server, peer, "text", t, st);
    free(id.data); free(t);
}
RustBuffer uniffi_sencrypt_ffi_fn_method_mobileaccount_send_friend_request(void *p, RustBuffer server, RustBuffer peer, RustCallStatus *st) {
    return send_simple(p, server, peer, "friend_request", "", st);
}
RustBuffer uniffi_sencrypt_ffi_fn_method_mobileaccount_send_friend_accept(void *p, RustBuffer server, RustBuffer peer, RustCallStatus *st) {
    return send_simple(p, server, peer, "friend_accept", "", st);
}
RustBuffer uniffi_sencrypt_ffi_fn_method_mobileaccount_send_disappearing(void *p, RustBuffer server, RustBuffer peer, int32_t seconds, RustCallStatus *st) {
    char t[16]; snprintf(t, sizeof t, "%u", (unsigned)seconds);
    return send_simple(p, server, peer, "disappearing", t, st);
}

void uniffi_sencrypt_ffi_fn_method_mobileaccount_send_file(void *p, RustBuffer server, RustBuffer peer, RustBuffer filename,
        RustBuffer mime, RustBuffer data, RustBuffer caption, RustCallStatus *st) {
    char *srv = take_str(server), *to = take_str(peer), *fname = take_str(filename), *mt = take_str(mime);
    size_t n; uint8_t *d = take_bytes(data, &n);
    char *cap = take_str(caption);
    uint8_t key[32]; char khex[65], size[24]; Reply r;
    random_bytes(key, 32); hex(key, 32, khex); snprintf(size, sizeof size, "%zu", n);
    mask(d, n, key, 32);
    if (call(st, srv, "blob", &r, 1, (char *)d, n)) {
        char *f[1]; size_t fl[1]; fields(r.body, f, fl, 1);
        free(send_msg(p, srv, to, "file", cap, fname, mt, size, f[0], khex, st));
        free(r.body);
    }
    free(srv); free(to); free(fname); free(mt); free(d); free(cap); release(p);
}

/* The key this account saw from peer before (into seen, "" if none), recorded as now. */
static void swap_seen(Account *a, const char *peer, const char *now, char *seen) {
    char path[4096], line[200], rest[1 << 16] = ""; size_t rn = 0;
    snprintf(path, sizeof path, "%s.peers", a->key_path);
    seen[0] = 0;
    FILE *f = fopen(path, "r");
    while (f && fgets(line, sizeof line, f)) {
        char id[65], key[65];
        if (sscanf(line, "%64s %64s", id, key) != 2) continue;
        if (strcmp(id, peer) == 0) strcpy(seen, key);
        else if (rn + strlen(line) < sizeof rest) { strcpy(rest + rn, line); rn += strlen(line); }
    }
    if (f) fclose(f);
    f = fopen(path, "w");
    if (f) { fprintf(f, "%s%s %s\n", rest, peer, now); fclose(f); }
}

RustBuffer uniffi_sencrypt_ffi_fn_method_mobileaccount_receive(void *p, RustBuffer server, RustCallStatus *st) {
    Account *a = p; char *srv = take_str(server); Reply r; RustBuffer out = {0};
    if (call(st, srv, "receive", &r, 1, F(a->id))) {
        Buf b = {0}; uint32_t count = 0;
        put_i32(&b, 0);
        for (char *line = strtok(r.body, "\n"); line; line = strtok(NULL, "\n")) {
            char *f[11]; size_t n[11];
            if (fields(line, f, n, 11) != 11) continue;
            char seen[65];
            swap_seen(a, f[0], f[4], seen);
            put_str(&b, f[0]); put_str(&b, f[1]); put_str(&b, f[2]);
            put_u8(&b, strcmp(f[4], f[5]) == 0);
            put_u8(&b, seen[0] && strcmp(seen, f[4]) != 0);
            put_str(&b, f[3]);
            if (n[9]) {
                uint8_t key[64]; size_t kn = unhex(f[10], n[10], key);
                put_i32(&b, 1); put_str(&b, f[6]); put_str(&b, f[7]);
                put_u64(&b, strtoull(f[8], NULL, 10)); put_str(&b, f[9]); put_bytes(&b, key, kn);
            } else put_i32(&b, 0);
            count++;
        }
        b.p[0] = count >> 24; b.p[1] = count >> 16; b.p[2] = count >> 8; b.p[3] = count;
        out = to_rb(&b); free(r.body);
    }
    free(srv); release(a);
    return out;
}
