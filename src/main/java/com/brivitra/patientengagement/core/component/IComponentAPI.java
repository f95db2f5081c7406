package com.brivitra.patientengagement.core.component;

/**
 * Base of every component API kept by ComponentAPIProvider.
 */
public interface IComponentAPI {
}
