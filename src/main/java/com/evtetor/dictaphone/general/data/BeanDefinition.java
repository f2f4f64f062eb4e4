package com.evtetor.dictaphone.general.data;

/**
 * Describes one bean of the bean configuration: its name, class and scope.
 * 
 */
public final class BeanDefinition {
	/** Scope of a bean created once while the factory loads. */
	public static final String SCOPE_SINGLETON = "singleton";
	
	/** Scope of a bean created anew on each request. */
	public static final String SCOPE_PROTOTYPE = "prototype";
	
	/** Scope of a cached bean that may be released when not busy. */
	public static final String SCOPE_TEMPORARY = "temporary";
	
	/** The name of the bean. */
	private String name;
	
	/** The fully qualified class name of the bean. */
	private String className;
	
	/** The scope of the bean. */
	private String scope;
	
	
	/**
	 * Creates a new bean definition.
	 * 
	 * @param name
	 *            The name of the bean.
	 * @param className
	 *            The fully qualified class name of the bean.
	 * @param scope
	 *            The scope of the bean.
	 */
	public BeanDefinition(String name, String className, String scope) {
		this.name = name;
		this.className = className;
		this.scope = scope;
	}
	
	
	/**
	 * Returns the name of the bean.
	 * 
	 * @return The name of the bean.
	 */
	public final String getName() {
		return name;
	}
	
	
	/**
	 * Returns the fully qualified class name of the bean.
	 * 
	 * @return The class name.
	 */
	public final String getClassName() {
		return className;
	}
	
	
	/**
	 * Returns the scope of the bean.
	 * 
	 * @return The scope.
	 */
	public final String getScope() {
		return scope;
	}
}
