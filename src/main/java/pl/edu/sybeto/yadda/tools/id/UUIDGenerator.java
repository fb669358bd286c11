/*
 * Ids are random UUID strings that do not depend on obj, and validation accepts any non-null id.
 */
package pl.edu.sybeto.yadda.tools.id;

import java.util.UUID;

public class UUIDGenerator implements IIDGenerator {

	@Override
	public String generate(Object obj) {
		return UUID.randomUUID().toString();
	}

	@Override
	public boolean validate(String id) {
		return id != null;
	}
}
