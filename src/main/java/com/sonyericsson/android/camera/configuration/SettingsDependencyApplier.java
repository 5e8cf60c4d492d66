/*
 * Writes values into parameter holders and tracks each parameter's selectability in
 * ParameterManager. Every method first checks that the parameter's selectability is updatable and
 * otherwise leaves the holder untouched. forceChange marks the parameter FORCE_CHANGED; the other
 * methods mark it SELECTABLE.
 */
package com.sonyericsson.android.camera.configuration;

import com.sonyericsson.android.camera.configuration.parameters.ParameterValue;
import com.sonyericsson.android.camera.configuration.parameters.ParameterValueHolder;

class SettingsDependencyApplier {

    <T extends ParameterValue> T forceChange(ParameterValueHolder<T> holder, T value) {
        ParameterKey key = value.getParameterKey();
        if (ParameterManager.getSelectability(key).isUpdatable()) {
            holder.forceChange(value);
            ParameterManager.setSelectability(key, ParameterSelectability.FORCE_CHANGED);
        }
        // Returns the requested value even when it was not applied, unlike reset, which returns
        // what the holder now holds.
        return value;
    }

    <T extends ParameterValue> T reset(ParameterValueHolder<T> holder) {
        // The key comes from the holder's current value, so the holder must hold a non-null value.
        ParameterKey key = holder.get().getParameterKey();
        if (ParameterManager.getSelectability(key).isUpdatable()) {
            holder.reset();
            ParameterManager.setSelectability(key, ParameterSelectability.SELECTABLE);
        }
        return holder.get();
    }

    <T extends ParameterValue> T applyRecommendedValue(ParameterValueHolder<T> holder, T value) {
        ParameterKey key = value.getParameterKey();
        if (ParameterManager.getSelectability(key).isUpdatable()) {
            holder.applyRecommendedValue(value);
            ParameterManager.setSelectability(key, ParameterSelectability.SELECTABLE);
        }
        return value;
    }

    <T extends ParameterValue> T resetRecommendedValue(ParameterValueHolder<T> holder, T value) {
        ParameterKey key = value.getParameterKey();
        if (ParameterManager.getSelectability(key).isUpdatable()) {
            // Reset before set, so the holder starts from its default before taking the chosen
            // value.
            holder.reset();
            holder.set(value);
            ParameterManager.setSelectability(key, ParameterSelectability.SELECTABLE);
        }
        return holder.get();
    }

    <T extends ParameterValue> T applyCurrentValue(ParameterValueHolder<T> holder) {
        ParameterKey key = holder.get().getParameterKey();
        if (ParameterManager.getSelectability(key).isUpdatable()) {
            holder.applyCurrentValue();
            ParameterManager.setSelectability(key, ParameterSelectability.SELECTABLE);
        }
        return holder.get();
    }
}
