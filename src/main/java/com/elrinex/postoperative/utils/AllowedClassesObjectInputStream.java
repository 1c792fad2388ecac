package com.elrinex.postoperative.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads back objects of the given classes only: the files read with it lie on shared external
 * storage, where other apps can write.
 */
public class AllowedClassesObjectInputStream extends ObjectInputStream {
	private final List<String> mClassNames = new ArrayList<String>();

	public AllowedClassesObjectInputStream(InputStream in, Class<?>... classes) throws IOException {
		super(in);
		for (Class<?> c : classes) mClassNames.add(c.getName());
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (!mClassNames.contains(desc.getName()))
			throw new InvalidClassException(desc.getName(), "not a class this file holds");
		return super.resolveClass(desc);
	}
}
