/*
 * Serializable type with no fields, so its instances carry no data.
 */
package com.galtenor.coach.entity;

import java.io.Serializable;

public class IdentyEntity implements Serializable {
}
