/*
 * Base of self-typed trees: each node fixes its parent and level when built and adds itself to its
 * parent's child list, so children keep the order they were made in.
 */
package tc.tangcha.library.core.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree. A child joins its parent's children when it is made; the root has level 0.
 */
public abstract class TreeNode<T extends TreeNode<T>>
{
	public final T parent;
	public final int level;
	private final List<T> children = new ArrayList<T>();

	protected TreeNode()
	{
		this(null);
	}

	@SuppressWarnings("unchecked")
	protected TreeNode(T parent)
	{
		this.parent = parent;
		if (parent != null)
		{
			level = parent.level + 1;
			parent.getChildren().add((T) this);
		}
		else
			level = 0;
	}

	public final List<T> getChildren()
	{
		return children;
	}

	/**
	 * Every node below this one in reading order, each followed by its own children.
	 */
	public final List<T> getAllChildren()
	{
		List<T> nodes = new ArrayList<T>();
		for (T child : children)
		{
			nodes.add(child);
			// Depth-first, each parent before its children: a root with A (child A1) and B gives
			// [A, A1, B].
			nodes.addAll(child.getAllChildren());
		}
		return nodes;
	}
}
