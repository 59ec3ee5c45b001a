/*
 * Declares a holder class with three parts: a record of a string and a double array (Data), a key
 * over a string that can be ordered and written to and read from a data stream (Key), and static
 * helpers whose parameters cover creating, opening and closing a BTree, plus a main entry point.
 * Every constructor and method body shown throws an Error on entry. As a result, no instance is
 * built, no helper returns a value, and nothing is read from or written to a stream. The only
 * shared state is Key's two public static fields, which stay null unless other code assigns them.
 */
package com.lanvevex.commons.btree;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Comparator;

import unnamed.BTree;
import unnamed.Buffer;
import unnamed.Convertable;
import unnamed.Converter;
import unnamed.Function;

/**
 * Has no instance fields of its own. Its members are the two static nested classes and the static
 * helpers below, so none of them needs a BtreeTest instance.
 */
public class BtreeTest {
	
	/**
	 * Calling this raises java.lang.Error, which is unchecked and not a subclass of Exception, so
	 * a caller's catch (Exception e) block will not intercept it.
	 */
	public BtreeTest() {
		throw new Error("Unresolved compilation problems: \n\tThe declared package \"com.lanvevex.commons.btree\" does not match the expected package \"nortaTra\"\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import com.lanvevex.commons.mtree.CommonKey cannot be resolved\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tORTree cannot be resolved to a type\n\tORTree cannot be resolved\n\tORTree cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConvertable cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConvertableConverter cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tComparableComparator cannot be resolved\n\tFunction cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tDoubleConverter cannot be resolved\n\tBTree cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tCursors cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tConverter cannot be resolved to a type\n");
	}
	
	/**
	 * Static nested class, so a Data can be built without a BtreeTest instance.
	 */
	public static class Data {
		/**
		 * Protected, so this and colorhisto are reachable from subclasses and from other classes
		 * in nortaTra.
		 */
		protected String path;
		/**
		 * No length or value range is enforced for this array anywhere in the shown code.
		 */
		protected double[] colorhisto;
		/**
		 * The body throws before any assignment, so neither p nor c is checked or stored, and both
		 * fields keep their null defaults.
		 */
		public Data (String p, double[] c) {
			throw new Error("Unresolved compilation problems: \n\tThe declared package \"com.lanvevex.commons.btree\" does not match the expected package \"nortaTra\"\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import com.lanvevex.commons.mtree.CommonKey cannot be resolved\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tORTree cannot be resolved to a type\n\tORTree cannot be resolved\n\tORTree cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConvertable cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConvertableConverter cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tComparableComparator cannot be resolved\n\tFunction cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tDoubleConverter cannot be resolved\n\tBTree cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tCursors cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tConverter cannot be resolved to a type\n");
		}
	}
	
	/**
	 * Key is ordered through the raw Comparable interface and written and read through
	 * Convertable, so one class serves as both the sort key and the stored form.
	 */
	public static class Key implements Comparable, Convertable {
		/**
		 * Starts as null; anything that reads CONVERTER before it is assigned gets null.
		 */
		public static Converter CONVERTER = null;
		
		/**
		 * Also starts as null and is raw, so whatever is assigned here compares plain Objects with
		 * no type check at compile time.
		 */
		public static Comparator COMPARATOR = null;
		
		/**
		 * Public and mutable, unlike Data's protected fields, so any class can read or replace a
		 * Key's path directly without going through a constructor.
		 */
		public String path;
		/**
		 * Throws on entry, so p never reaches path and no Key is returned to the caller.
		 */
		public Key(String p) {
			throw new Error("Unresolved compilation problems: \n\tThe declared package \"com.lanvevex.commons.btree\" does not match the expected package \"nortaTra\"\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import com.lanvevex.commons.mtree.CommonKey cannot be resolved\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tORTree cannot be resolved to a type\n\tORTree cannot be resolved\n\tORTree cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConvertable cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConvertableConverter cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tComparableComparator cannot be resolved\n\tFunction cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tDoubleConverter cannot be resolved\n\tBTree cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tCursors cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tConverter cannot be resolved to a type\n");
		}
		
		/**
		 * No-argument form with no parameters to store. It throws on entry, the same as the
		 * one-argument constructor.
		 */
		public Key() {
			throw new Error("Unresolved compilation problems: \n\tThe declared package \"com.lanvevex.commons.btree\" does not match the expected package \"nortaTra\"\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import xxl cannot be resolved\n\tThe import com.lanvevex.commons.mtree.CommonKey cannot be resolved\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tORTree cannot be resolved to a type\n\tORTree cannot be resolved\n\tORTree cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConvertable cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConvertableConverter cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tComparableComparator cannot be resolved\n\tFunction cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tDoubleConverter cannot be resolved\n\tBTree cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tCursors cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tConverter cannot be resolved to a type\n");
		}

		/**
		 * Must read the same fields in the same order and encoding that write emits; any mismatch
		 * shifts every later value read from the same stream.
		 */
		public void read(DataInput dataInput) throws IOException {
			// The Error thrown here is not an IOException, so a caller that handles only the
			// declared IOException lets it pass up the stack.
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Output layout must stay in step with read, since values written here are only meaningful
		 * to that method.
		 */
		public void write(DataOutput dataOutput) throws IOException {
			// The same applies as in read: an Error, not the declared IOException, escapes to the
			// caller, and nothing is written to dataOutput.
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Comparable is used raw, so the argument arrives as Object and any narrowing to Key
		 * happens inside the body.
		 */
		public int compareTo(Object other) {
			// Because this throws on the first call, any sort, search or tree insert that orders
			// Keys by their natural order stops at its first comparison.
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Takes a converter for border values and a comparator, and is declared to return a Converter.
	 * The body throws on entry, so neither argument is used and no converter is produced.
	 */
	public static Converter descriptorConverter(Converter borderConverter, Comparator comparator) {
		throw new Error("Unresolved compilation problems: \n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n");
	}
	
	/**
	 * Receives everything needed to describe a new tree: its name, the block size, a buffer, a
	 * function that derives descriptors, the object size with its converter, the border size with
	 * its converter, and the ordering comparator. It declares Exception, but the body throws
	 * Error, which a catch of Exception does not intercept.
	 */
	public static BTree createBTree(String treeName, int blockSize, Buffer buffer, Function getDescriptor, int objectSize, Converter objectConverter, int borderSize, Converter borderConverter, Comparator comparator) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n");
	}
	
	/**
	 * Takes the tree, its name, the border converter and the comparator, but no sizes or buffer.
	 * It declares Exception, and the Error thrown on entry passes through catch (Exception e)
	 * blocks.
	 */
	public static void closeBTree(BTree tree, String treeName, Converter borderConverter, Comparator comparator) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tBTree cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tContainer cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n\tInterval1D cannot be resolved to a type\n");
	}

	/**
	 * Takes the same name, buffer, descriptor function, object converter, border converter and
	 * comparator as createBTree, but no block, object or border sizes. The body throws on entry,
	 * so no tree is returned.
	 */
	public static BTree openBTree(String treeName, Buffer buffer, Function getDescriptor, Converter objectConverter, Converter borderConverter, Comparator comparator) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tBTree cannot be resolved to a type\n\tBuffer cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBTree cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tBlockFileContainer cannot be resolved to a type\n\tORTree cannot be resolved to a type\n\tORTree cannot be resolved\n\tORTree cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tBufferedContainer cannot be resolved to a type\n\tConverterContainer cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tPredicate cannot be resolved to a type\n\tConstant cannot be resolved to a type\n\tConstant cannot be resolved to a type\n");
	}
	
	/**
	 * Any checked exception is declared rather than caught, so a failure here ends the program
	 * with its stack trace.
	 */
	public static void main(String[] args) throws Exception {
		// args is never read. The Error raised here is thrown before any tree is created, opened
		// or closed.
		throw new Error("Unresolved compilation problems: \n\tFunction cannot be resolved to a type\n\tFunction cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tDoubleConverter cannot be resolved\n\tBTree cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tLRUBuffer cannot be resolved to a type\n\tConverter cannot be resolved to a type\n\tCursors cannot be resolved\n\tInterval1D cannot be resolved to a type\n\tConverter cannot be resolved to a type\n");
	}

}
