package com.elravo.enchantedrealm.types;

/**
 * Обощения для объектов, которые могут основываться на метках времени.
 *
 */
public interface TimeMeta
{
	/**
	 * Возвращает текущее время объекта */
	public float getStateTime();
}
