/*
 * Serializable type with no fields; it declares only its serialization version.
 */
package com.pelretor.homeLife.datareturn;

import java.io.Serializable;

public class NewActivity implements Serializable {

    private static final long serialVersionUID = 3021868441262705176L;
}
