/*
 * Common serializable base for error values, each giving a tag through getTag.
 */
package jp.co.midetix.cooldevicelibrary.state.model;

import java.io.Serializable;

/**
 * エラーの基底クラス
 */
public abstract class BaseError implements Serializable {

    public abstract String getTag();
}
