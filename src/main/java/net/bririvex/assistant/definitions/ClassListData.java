package net.bririvex.assistant.definitions;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.styles.BaseStyle;
import net.bririvex.assistant.definitions.styles.StyleFactory;
import net.bririvex.assistant.view.VisibilityControlView.VISIBILITY;
import net.bririvex.utils.AlphaNumericComparator;
import net.bririvex.utils.Log;

/**
 * ClassListData is a node in the tree of class data exposed by Bririvex.
 * 
 * Each node in the tree has either a single class as its data, or a collection
 * of classes. Both types of nodes get a visibility property. The class data
 * from Bririvex includes visibility, as well as other properties desired by
 * the remote app.
 * 
 */
public class ClassListData implements IListData {

	/**
	 * Compiled pattern matcher identifies top level of a class hierarchy.
	 * This is an unusual pattern, but it works as follows:
	 * For a hierarchy such as "body-arm-elbow":
	 *   Any n number of literal hyphens, as individual word tokens
	 *     -*
	 *   Followed by top level token, single word token
	 *     [^-]+
	 *   Up to the first occurance of hyphen plus more text
	 *     (?=-.*$)
	 * So, for the string "body-arm-elbow", you get pattern result value "body"
	 * On the other hand, if there was no trailing hypen as in "waist", then
	 * you get no match, because group requires, as its final literal token,
	 * a hyphen. This comes into play later on in the add() function.
	 */
	private static final Pattern fClassPattern = Pattern.compile("^-*[^-]+(?=-.*$)");

	/**
	 * Comparator used to drive sort behavior of remote list items
	 */
	private static final Comparator<ClassListData> fComparator = new AlphaNumericComparator();

	/**
	 * The name of the class. Optional: set only for data that actually comes from VW class info.
	 */
	private String fClassName = null;
	/**
	 * name visible in the UI for this class; it is part of the object name
	 */
	private String fVisibleName;
	/**
	 * Sub classes of this class
	 */
	private ArrayList<ClassListData> farrSubClasses = null;
	/**
	 * Tells whether or not the list is opened in the UI
	 */
	private boolean fIsOpened = true;
	/**
	 * Reference to the parent of this object in the hierarchy
	 */
	private ClassListData fParent = null;
	/**
	 * weak reference from a filtered copy back to the node it was copied from
	 */
	private WeakReference<ClassListData> fFilterRef = null;
	/**
	 * The indentation level of this object
	 */
	private int fLevel = 0;
	/**
	 * Flag whether or not the data has been initialized
	 */
	private boolean fIsDataInitialized = false;
	/**
	 * Visibility of the class
	 */
	private VISIBILITY fClassVisibility = VISIBILITY.VISIBLE;
	/**
	 * Line weight of the class
	 */
	private String fLineWeight;

	/**
	 * Fill and pen styles of the class
	 */
	private BaseStyle fPenStyle = StyleFactory.newInstance("undefined");
	private BaseStyle fFillStyle = StyleFactory.newInstance("undefined");

	/**
	 * The activation status of the class
	 */
	private int fIsClassActive;

	/**
	 * Constructor
	 */
	public ClassListData() {
		// Only this constructor allocates the child list. Nodes made by the private constructor
		// start with a null list, which is how the prefix lookup in _add tells a leaf from a
		// container.
		farrSubClasses = new ArrayList<ClassListData>();
	}

	/**
	 * Constructor - private for internal use only
	 * 
	 * @param in_parent
	 *            Reference to the parent of this object in the hierarchy
	 * @param in_level
	 *            The indentation level of this object
	 * @param in_name
	 *            The name of the class
	 *            For root node objects, class name and visible name match.
	 * @param in_visiblename
	 *            name visible in the UI for this class
     */
	private ClassListData(ClassListData in_parent, int in_level, String in_name, String in_visiblename) {
		// The parent link is what lets visibility roll up and getContainerName build the qualified
		// name.
		fParent = in_parent;
		fLevel = in_level;
		// class name: null for container nodes
		fClassName = in_name;
		// visible name: may be a partial name (the non-container part)
		fVisibleName = in_visiblename;
	}

	/**
	 * @return A new, filtered tree.
	 */
	public ClassListData cloneFiltered(String in_filterText) {
		// _filterDataReq returns null when nothing matches, so callers always get a tree, empty in
		// that case.
		ClassListData root = _filterDataReq(this, in_filterText);
		if (root == null) {
			root = new ClassListData();
		}
		return root;
	}

	/**
	 * Build filtered data copy of current data
	 * 
	 * @param in_node
	 *            : Current node - The search begins at the selected node as current node
	 * @param in_filterText
	 *            : Filter set by user to search in class list
	 * @return
	 *         : recursively enumerate children cloning nodes that match fitler further into the tree.
	 */
	private static ClassListData _filterDataReq(ClassListData in_node, String in_filterText) {
		ClassListData clonetree = null;
		// Case-insensitive substring match on the visible name; in_filterText must not be null. An
		// empty filter matches every node that has a visible name. The root's visible name is
		// null, so the root itself never matches.
		if (in_node.fVisibleName != null && in_node.fVisibleName.toLowerCase().contains(in_filterText.toLowerCase())) {
			// if the node matches, clone all the way down.
			clonetree = new ClassListData();
			// A matching node brings its whole subtree along, even descendants that don't match
			// themselves.
			in_node.deepCopyTo(clonetree);
		} else {
			// if the node does not explicitly match the filter, descend and process children for the match.
			if (in_node.farrSubClasses != null && in_node.farrSubClasses.size() > 0) {
				for (ClassListData child : in_node.farrSubClasses) {
					ClassListData clonchild = _filterDataReq(child, in_filterText);
					if (clonchild != null) {
						// if this node has children clone down to the child and add it.
						if (clonetree == null) {
							// if this node has not been cloned yet, do it now.
							clonetree = new ClassListData();
							// A non-matching node is copied, without children, only once a
							// descendant matches, and keeps just the matching branches.
							in_node.shallowCopyTo(clonetree);
						}
						// Copies don't inherit a parent link, so it is set here for visibility
						// rollup and getContainerName.
						clonchild.fParent = clonetree;
						clonetree.farrSubClasses.add(clonchild);
					}
				}
			}
		}
		return clonetree;
	}

	/**
	 * Clone the given object without descending into children
	 */
	public void shallowCopyTo(ClassListData in_treecopy) {

		// Styles are shared by reference. The parent link and the child list are not copied, and
		// fLevel is kept so the copy shows the original indentation.
		in_treecopy.fClassName = fClassName;
		in_treecopy.fVisibleName = fVisibleName;
		in_treecopy.fIsOpened = fIsOpened;
		in_treecopy.fLevel = fLevel;
		in_treecopy.fIsDataInitialized = fIsDataInitialized;
		in_treecopy.fClassVisibility = fClassVisibility;
		in_treecopy.fLineWeight = fLineWeight;
		in_treecopy.fPenStyle = fPenStyle;
		in_treecopy.fFillStyle = fFillStyle;
		in_treecopy.fIsClassActive = fIsClassActive;

		// the copy keeps a weak reference back to the original.
		in_treecopy.fFilterRef = new WeakReference<ClassListData>(this);
	}

	/**
	 * Clone the given object and descend into children
	 * 
	 * @param in_treecopy
	 *            The tree that will receive the copy
	 */
	private void deepCopyTo(ClassListData in_treecopy) {

		// Parent links of the copied children are set below; the top node's link is left to the
		// caller.
		shallowCopyTo(in_treecopy);
		if (farrSubClasses != null && farrSubClasses.size() > 0) {
			for (ClassListData child : farrSubClasses) {
				// allocate a new tree node for the copy
				ClassListData clonchild = new ClassListData();
				// clone this child and any children it has to the lower filtered tree node.
				child.deepCopyTo(clonchild);
				// add the new child to the filtered tree.
				in_treecopy.farrSubClasses.add(clonchild);
				// ensure the child has a reference to it's parent.
				clonchild.fParent = in_treecopy;
			}
		}
	}

	/**
	 * Clear this object and it's contents
	 */
	public void clear() {
		// After clear the list is null, so the node reads as a leaf until add recreates the list.
		if (farrSubClasses != null) {
			farrSubClasses.clear();
		}
		farrSubClasses = null;
	}

	/**
	 * Adds a new class to the tree
	 * 
	 * @param in_name
	 *            The name of the class
	 * 
	 * @param in_visibility
	 *            The visibility of the class
	 * 
	 * @return The newly created class
	 */
	public ClassListData add(String in_name, VISIBILITY in_visibility) {

		// The full name is stored as the leaf's class name, while the second copy is split into
		// visible parts. Children of the root get level 0, the same as the root. The whole tree is
		// re-sorted after every add.
		ClassListData added = ClassListData._add(this, 0, in_name, in_name, in_visibility);
		ClassListData._sort(this);
		return added;
	}

	/**
	 * Adds a new class to the tree, recursively
	 * 
	 * @param in_node
	 *            the parent to which I am adding in_name
	 * @param in_level
	 *            depth of in_node in the tree hierarchy
	 * @param in_name
	 *            class name
	 * @param in_buffer
	 *            class data without object prefix
	 * @param in_visibility
	 *            The visibility of the class
	 * @return the node where this class' visible name was added
	 */
	private static ClassListData _add(ClassListData in_node, int in_level,
			String in_name, String in_buffer, VISIBILITY in_visibility) {
		ClassListData added = null;

		Matcher matcher = fClassPattern.matcher(in_buffer);
		int nameidx;
		// A separator gives prefix "--" and, after the skipped third hyphen, the rest as suffix:
		// "---Walls" becomes leaf "Walls" under a "--" container.
		if (in_buffer.startsWith("---")) {
			// if the source material for this object is just a separator,
			// skip to the end of that three hyphens "---" pattern.
			nameidx = 2;
		} else if (matcher.find()) {
			// The object has a class name hierarchy, and a hyphen delimits the parts.
			// Scan to the end of the first hyphen delimited part.
			nameidx = matcher.group().length();
		} else {
			// The classname is a single name, with no delimiters.
			nameidx = -1;
		}

		if (in_node.farrSubClasses == null) {
			in_node.farrSubClasses = new ArrayList<ClassListData>();
		}
		if (nameidx == -1) {
			// if there is no prefix.
			// Add the single part name as a leaf; several leaves with the same
			// name may end up in the same tree node.
			added = new ClassListData(in_node, in_level, in_name, in_buffer);
			added.fClassVisibility = in_visibility;
			in_node.farrSubClasses.add(added);
			// the container, new or reused, and those above it take the leaf into account
			_updateVisibility(in_node);
		} else {
			// if there is a prefix.
			// get the prefix name.
			String prefixname = in_buffer.substring(0, nameidx);
			// continue appending past the hyphen.
			nameidx++;
			// get the name without the prefix.
			String suffixname = in_buffer.substring(nameidx);
			// Containers are made only at levels 0 to 2; from level 3 the remaining text, hyphens
			// included, becomes one leaf. "a-b-c-d-e" ends as leaf "d-e" under containers a, b and
			// c. A trailing hyphen leaves an empty suffix, so "a-" gives a leaf with an empty
			// visible name under a.
			if (in_level < 3) {

				// see if there is an entry for the prefix already added.
				// also, prefix search is so far case-insensitive,
				// though this might be too lenient of a comparison.
				ClassListData prefix = null;
				for (ClassListData child : in_node.farrSubClasses) {
					// only a child container whose visible name matches the prefix covers it
					if (child.fVisibleName.equalsIgnoreCase(prefixname) && child.farrSubClasses != null) {
						prefix = child;
						break;
					}
				}
				// A new container gets no class name and starts with a null list; the recursive
				// call below allocates it.
				if (prefix == null) {
					// The prefixname array segment doesn't have an exact match
					// for a class container in this groups existing collection, so
					// add a class container for it now. Don't supply a class name.
					prefix = new ClassListData(in_node, in_level, null, prefixname);
					in_node.farrSubClasses.add(prefix);
				}
				// recurse to add the suffix, beneath the prefix node
				added = ClassListData._add(prefix, in_level + 1, in_name, suffixname, in_visibility);
			} else {
				// if at the dead end
				// add the last name to the list as a leaf.
				added = new ClassListData(in_node, in_level, in_name, in_buffer);
				added.fClassVisibility = in_visibility;
				in_node.farrSubClasses.add(added);
			}

			// the new child was added at this level whether or not a new container was added, so
			// always check for a different visibility of classes within this container.
			for (int i = 0, iMax = in_node.farrSubClasses.size(); i < iMax; ++i) {
				// Only in_node's own value is derived here, from its direct children; the scan
				// stops at the first difference.
				ClassListData child = in_node.farrSubClasses.get(i);
				if (i == 0) {
					// The first child gets to set the initial visibility
					in_node.fClassVisibility = child.fClassVisibility;
				} else if (in_node.fClassVisibility != child.fClassVisibility) {
					// If another child has different visibility than at least one already scanned, mark mixed
					in_node.fClassVisibility = VISIBILITY.MIXED;
					break;
				}
			}
		}
		return added;
	}

	/**
	 * Return the node with in_name as its class class name
	 * 
	 * @param in_name
	 *            the class name to update
	 * @return class name, or null if it's not present.
	 */
	public ClassListData changed(String in_name) {
		return _changed(this, in_name);
	}

	/**
	 * 
	 * @param in_name
	 *            the class name to update
	 * @return class name, or null if it's not present.
	 */
	private static ClassListData _changed(ClassListData in_node, String in_name) {
		ClassListData changed = null;

		if (in_node.farrSubClasses != null) {
			for (ClassListData child : in_node.farrSubClasses) {
				// Depth-first, checking each child before its subtree; with duplicate class names
				// only the first one found is marked initialized and returned. Container nodes
				// have no class name and never match.
				if (child.fClassName != null && child.fClassName.equals(in_name)) {
					// found the child that changed
					child.setDataInitialized(true);
					changed = child;
					break;
				}
				changed = _changed(child, in_name);
				if (changed != null) {
					break;
				}
			}
		}
		return changed;
	}

	/**
	 * delete the class
	 * 
	 * @param in_name
	 *            the class name to delete
	 */
	public void delete(String in_name) {
		_delete(this, in_name);
	}

	/**
	 * delete the class
	 * 
	 * @param in_node
	 *            the node to delete from
	 * @param in_name
	 *            the class name to delete
	 * @return whether the node was deleted
	 */
	private static boolean _delete(ClassListData in_node, String in_name) {

		if (in_node.farrSubClasses != null) {
			for (int i = 0, iMax = in_node.farrSubClasses.size(); i < iMax; ++i) {
				ClassListData child = in_node.farrSubClasses.get(i);
				// Removes only the first node with this class name, searching depth-first.
				if (child.fClassName != null && child.fClassName.equals(in_name)) {
					// found the child to delete
					in_node.farrSubClasses.remove(i);
					_updateVisibility(in_node);
					// Removing while iterating by index works only because the method returns
					// right away.
					return true;
				} else if (_delete(child, in_name)) {
					// A container left empty by the removal is dropped too, and each level above
					// does the same, so emptied branches are pruned up to the first non-empty
					// ancestor.
					if (child.farrSubClasses == null) {
						in_node.farrSubClasses.remove(i);
					} else if (child.farrSubClasses.size() == 0) {
						in_node.farrSubClasses.remove(i);
					}
					_updateVisibility(in_node);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sorts the class hierarchy in alphanumeric order
	 * Recursive routine starts at the root. All classes get sorted.
	 */
	private static void _sort(ClassListData in_node) {
		// Leaves and empty containers are skipped; children are ordered by the shared comparator,
		// not by compareTo.
		if (in_node.isContainer()) {
			Collections.sort(in_node.farrSubClasses, fComparator);
			for (ClassListData child : in_node.farrSubClasses) {
				_sort(child);
			}
		}
	}

	/**
	 * Gets the visible name of the object.
	 * For class objects that are actual source material (not row separators)
	 * this is the whole name, if it doesn't start with "---" (in which case it's a separator)
	 * For all others, this is the base name part, with prefix part of the class hierarchy removed upstream.
	 * @return The visible name
	 */
	public String getVisibleName() {
		return fVisibleName;
	}

	/**
	 * Gets the level of the object in the class hierarchy
	 * 
	 * @return The level
	 */
	public int getLevel() {
		return fLevel;
	}

	/**
	 * Gets the flag indicating whether or not the data has been initialized
	 * 
	 * @return The flag
	 */
	public boolean getDataInitialized() {
		return fIsDataInitialized;
	}

	/**
	 * Sets the flag indicating whether or not the data has been initialized
	 * 
	 * @param in_flag
	 *            The flag
	 */
	public void setDataInitialized(boolean in_flag) {
		fIsDataInitialized = in_flag;
	}

	/**
	 * Parses a message and syncs the data with Bririvex
	 * 
	 * This routine is used to sync the data, but not to build the recursion
	 * 
	 * @param in_mr
	 *            The message
	 */
	public void parse(MessageReceiver in_mr) {
		String strVisibility = (String) in_mr.getObjectAttributeValue(fClassName, "vis");
		BaseStyle fillStyle = StyleFactory.parseStyle(in_mr.getValue(fClassName, "fill").toString());
		BaseStyle penStyle = StyleFactory.parseStyle(in_mr.getValue(fClassName, "pen").toString());
		String strLineWeidth = (String) in_mr.getObjectAttributeValue(fClassName, "lw");
		String strIsActive = (String) in_mr.getObjectAttributeValue(fClassName, "act");
		if (strVisibility != null) {
			// Setters run in this order, so a bad "act" value leaves visibility, styles and line
			// weight already applied when the exception is rethrown.
			try {
				// The value is an index into VISIBILITY.values(); a number out of range throws
				// ArrayIndexOutOfBoundsException, which this catch does not handle.
				setVisibility(VISIBILITY.values()[Integer.parseInt(strVisibility)]);
				setPenStyle(penStyle);
				setFillStyle(fillStyle);
				setLineWeight(strLineWeidth);
				setIsClassActive(Integer.parseInt(strIsActive));
			} catch (NumberFormatException e) {
				// The raw values are logged and the exception rethrown, so the caller still sees
				// the failure.
				Log.e("BririvexRemote", "strVisibility=" + strVisibility);
				Log.e("BririvexRemote", "fillStyle=" + fillStyle);
				Log.e("BririvexRemote", "penStyle=" + penStyle);
				Log.e("BririvexRemote", "strLineWeidth=" + strLineWeidth);
				Log.e("BririvexRemote", "strIsActive=" + strIsActive);
				throw e;
			}
		}

		// On a filtered copy, the parsed values are pushed into the node it was copied from.
		// shallowCopyTo also points that node's filter reference back at this copy.
		ClassListData original = getFilterRef();
		if (original != null) {
			shallowCopyTo(original);
			// Re-applying its own visibility cascades it to the original's children and recomputes
			// its ancestors in the original tree.
			original.setVisibility(original.getVisibility());
		}

		// The node counts as initialized even when no visibility value arrived and nothing was
		// updated.
		setDataInitialized(true);
	}

	/**
	 * Gets the visibility of the class
	 * 
	 * @return The visibility
	 */
	public VISIBILITY getVisibility() {
		return fClassVisibility;
	}

	/**
	 * Sets the visibility of the class
	 * 
	 * @param in_visibility
	 *            The visibility
	 */
	public void setVisibility(VISIBILITY in_visibility) {
		// Cascades to every descendant, each of which recomputes its ancestors on the way, then
		// recomputes the chain above this node.
		fClassVisibility = in_visibility;
		if (farrSubClasses != null) {
			for (ClassListData child : farrSubClasses) {
				child.setVisibility(in_visibility);
			}
		}
		_updateVisibility(fParent);
	}

	/**
	 * Updates the visibility of the class.
	 * 
	 * @param in_parent
	 *            The parent class item to update
	 */
	private static void _updateVisibility(ClassListData in_parent) {
		// A parent takes its first child's value and becomes MIXED at the first child that
		// differs; the walk continues up to the root.
		if (null != in_parent) {
			for (int i = 0, iMax = in_parent.farrSubClasses.size(); i < iMax; ++i) {
				ClassListData child = in_parent.farrSubClasses.get(i);
				if (i == 0) {
					// The first child gets to set the initial visibility
					in_parent.fClassVisibility = child.fClassVisibility;
				} else if (in_parent.fClassVisibility != child.fClassVisibility) {
					// If another child has different visibility than at least one already scanned, mark mixed
					in_parent.fClassVisibility = VISIBILITY.MIXED;
					break;
				}
			}
			_updateVisibility(in_parent.fParent);
		}
	}

	/**
	 * @return The class name; null for container nodes that don't stand for a class.
	 */
	public String getName() {
		return fClassName;
	}

	/**
	 * @return if we are a container, return the qualified name of the object.
	 *         A list of concatenated names starting from "me" then "my parent" then "his parent", and so on
	 *         if we are a leaf in the hierarchy, this call reverts to getName()
	 */
	public String getContainerName() {
		// Walks up while visible names exist; the root has none, so a node "arm" under "body"
		// yields "body-arm". Leaves return the full class name instead.
		ClassListData parent = this;
		if (this.isContainer()) {
    		List<String> arrNames = new ArrayList<String>();
    		while (parent != null) {
    			if (parent.fVisibleName != null) {
	    			arrNames.add(parent.fVisibleName);
	    			parent = parent.fParent;
    			} else {
    				break;
    			}
    		}
    		// Names were collected child first; reversing puts the top level first.
    		Collections.reverse(arrNames);
    		return TextUtils.join("-", arrNames);
		} else {
			return getName();
		}
	}

	/**
	 * Determines if this tree node has a collection of any size; leaves don't.
	 * 
	 * @return false implies isContainer() is true, and vice versa
	 */
	public boolean isEmpty() {
		// if this is a leaf node.
		return (farrSubClasses == null || (farrSubClasses.isEmpty()));
	}

	/**
	 * Gets the sub classes of this class
	 * 
	 * @return The sub classes
	 */
	public ArrayList<ClassListData> getSubClasses() {
		return farrSubClasses;
	}

	/**
	 * Gets the flag indicating whether or the list is opened in the UI
	 * 
	 * @return The flag
	 */
	public boolean getOpened() {
		return fIsOpened;
	}

	/**
	 * Sets the flag indicating whether or the list is opened in the UI
	 * 
	 * @param in_isOpen
	 *            The flag
	 */
	public void setOpened(boolean in_isOpen) {
		// Opening or closing a node applies the same state to its entire subtree.
		fIsOpened = in_isOpen;
		if (isContainer()) {
			for (ClassListData child : farrSubClasses) {
				child.setOpened(in_isOpen);
			}
		}
	}

	/**
	 * Returns the flag that indicates whether the tree node has children, i.e. is a container
	 * 
	 * @return The flag
	 */
	public boolean isContainer() {
		// A node whose list exists but is empty counts as a leaf.
		return farrSubClasses != null && farrSubClasses.size() > 0;
	}

	/**
	 * Gets the line weight of the class
	 * 
	 * @return The line weight
	 */
	public String getLineWeight() {
		return fLineWeight;
	}

	/**
	 * Sets the line weight of the class
	 * 
	 * @param in_lineWeight
	 *            The line weight
	 */
	public void setLineWeight(String in_lineWeight) {
		fLineWeight = in_lineWeight;
	}

	public void setPenStyle(BaseStyle in_style) {
		fPenStyle = in_style;
	}

	public BaseStyle getPenStyle() {
		return fPenStyle;
	}

	public void setFillStyle(BaseStyle in_style) {
		fFillStyle = in_style;
	}

	public BaseStyle getFillStyle() {
		return fFillStyle;
	}

	/**
	 * Gets the class activation status
	 * 
	 * @return The activation status
	 */
	public int getIsClassActive() {
		return fIsClassActive;
	}

	/**
	 * Sets the class activation status
	 * 
	 * @param in_isActive
	 *            The activation status
	 */
	public void setIsClassActive(int in_isActive) {
		fIsClassActive = in_isActive;
	}

	/**
	 * Gets the sub classes that are opened
	 * 
	 * @return The opened sub classes
	 */
	public ArrayList<ClassListData> getOpenedSubClasses() {
		// Direct children only; returns an empty list, never null, for a leaf.
		ArrayList<ClassListData> classes = new ArrayList<ClassListData>();
		if (isContainer()) {
			for (ClassListData child : farrSubClasses) {
				if (child.getOpened()) {
					classes.add(child);
				}
			}
		}
		return classes;
	}

	public int compareTo(IListData in_rhs) {
		// Orders by qualified name ignoring case; comparing with any other IListData type throws
		// ClassCastException.
		return getContainerName().compareToIgnoreCase(((ClassListData) in_rhs).getContainerName());
	}

	/**
	 * Gets a reference to the parallel tree over what's being displayed which provides values.
	 * @return the referenced filter, or null if there is no reference.
	 */
	public ClassListData getFilterRef() {
		// Returns null once the referenced node has been garbage collected.
		return fFilterRef != null ? fFilterRef.get() : null;
	}

	/**
	 * Sets the reference to the parallel tree over what's being displayed which provides values.
	 */
	public void setFilterRef(ClassListData value) {
		// Held weakly, so this link alone does not keep the other tree alive.
		fFilterRef = new WeakReference<ClassListData>(value);
	}
}
