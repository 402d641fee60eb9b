/*
 * Empty marker class with no fields, so its type alone carries the meaning.
 */
package com.dramenia.client.event

class VipTakePhotoEvent
