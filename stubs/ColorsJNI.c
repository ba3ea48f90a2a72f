/*
 * Stand-in for the native renderer, the ColorsJNI library that fensatra.NativeColors loads.
 * The real library can't be had, so this one only lets DrwDisplay and NativeColors run:
 * it keeps a canvas and an alpha buffer per context but draws nothing, hands back commands
 * without upgrading them, and returns zero-filled tables of the sizes DrwTables builds.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define DIST_TABLE_SIZE (256 * 256)
#define BRUSH_TABLE_SIZE (256 * 65)

typedef struct
{
	jint width;
	jint height;
	jfloat aspect;
	jint *canvas;
	jshort *alphas;
} Context;

static Context *context(jlong handle)
{
	return (Context *)(intptr_t)handle;
}

JNIEXPORT jlong JNICALL Java_fensatra_NativeColors_setupNativeColors(JNIEnv *env, jobject self, jint width, jint height)
{
	Context *c = calloc(1, sizeof(Context));
	if (c == NULL)
	{
		return 0;
	}
	c->width = width;
	c->height = height;
	c->canvas = calloc((size_t)width * height, sizeof(jint));
	c->alphas = calloc((size_t)width * height, sizeof(jshort));
	if (c->canvas == NULL || c->alphas == NULL)
	{
		free(c->canvas);
		free(c->alphas);
		free(c);
		return 0;
	}
	return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL Java_fensatra_NativeColors_tidyUp(JNIEnv *env, jobject self, jlong handle)
{
	Context *c = context(handle);
	free(c->canvas);
	free(c->alphas);
	free(c);
}

JNIEXPORT void JNICALL Java_fensatra_NativeColors_clearCanvas(JNIEnv *env, jobject self, jlong handle)
{
	Context *c = context(handle);
	memset(c->canvas, 0, (size_t)c->width * c->height * sizeof(jint));
	memset(c->alphas, 0, (size_t)c->width * c->height * sizeof(jshort));
}

JNIEXPORT jintArray JNICALL Java_fensatra_NativeColors_dumpCanvas(JNIEnv *env, jobject self, jlong handle)
{
	Context *c = context(handle);
	jsize length = c->width * c->height;
	jintArray copy = (*env)->NewIntArray(env, length);
	if (copy != NULL)
	{
		(*env)->SetIntArrayRegion(env, copy, 0, length, c->canvas);
	}
	return copy;
}

JNIEXPORT jshortArray JNICALL Java_fensatra_NativeColors_getAlphas(JNIEnv *env, jobject self, jlong handle)
{
	Context *c = context(handle);
	jsize length = c->width * c->height;
	jshortArray copy = (*env)->NewShortArray(env, length);
	if (copy != NULL)
	{
		(*env)->SetShortArrayRegion(env, copy, 0, length, c->alphas);
	}
	return copy;
}

JNIEXPORT void JNICALL Java_fensatra_NativeColors_doCommand(JNIEnv *env, jobject self, jlong handle, jint command)
{
	/* No renderer: the command is accepted and nothing is drawn. */
}

JNIEXPORT jint JNICALL Java_fensatra_NativeColors_upgradeCommand(JNIEnv *env, jobject self, jint command, jint original_version)
{
	return command;
}

JNIEXPORT void JNICALL Java_fensatra_NativeColors_setAspect(JNIEnv *env, jobject self, jlong handle, jfloat aspect)
{
	context(handle)->aspect = aspect;
}

JNIEXPORT jintArray JNICALL Java_fensatra_NativeColors_getDistanceTable(JNIEnv *env, jobject self, jlong handle)
{
	/* New Java arrays start out zeroed. */
	return (*env)->NewIntArray(env, DIST_TABLE_SIZE);
}

JNIEXPORT jintArray JNICALL Java_fensatra_NativeColors_getBrushTable(JNIEnv *env, jobject self, jlong handle, jint brush_control)
{
	return (*env)->NewIntArray(env, BRUSH_TABLE_SIZE);
}
