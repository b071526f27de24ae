/*
 * Authorization state, where DEFAULT is kept apart from the authorized and unauthorized outcomes.
 */
package com.taltarex.entity.dictionary;

public enum AuthorizeStateGlasgow {
    /**
     * 默认，
     * 已授权，
     * 未授权
     */

    DEFAULT, AUTHORIZED, UNAUTHORIZED

}
