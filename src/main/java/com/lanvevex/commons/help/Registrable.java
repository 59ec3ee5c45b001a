package com.lanvevex.commons.help;

/**
 * Told when the registration of the product has succeeded.
 */
public interface Registrable {

	void registrationIsOK();
}
