/*
 * Holds the analog readings of a battery pack, such as charge, health, voltage, current,
 * capacities, cycle count, per-cell voltages and temperatures, and turns the list readings into
 * display rows. Every value is a plain field set from outside. The class computes none of them,
 * including the max, min and index fields, which it only stores. getTempersAdapterData and
 * getCellVoltagesAdapterData read the lists through their getters and wrap each element in an
 * IntegerModel labelled by a numbered string resource from the given Context.
 */
package com.zenreno.ble.data.business;

import android.content.Context;

import com.zenreno.R;
import com.zenreno.model.IntegerModel;
import com.zenreno.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟量数据业务类
 *
 */

public class PackAnalog {
    private int soc;//电池组剩余电量
    private int soh;//电池组健康度
    private int voltage;//总电压
    private int current;//总电流
    private int designCapacity;//设计容量
    private int fullCapacity;//满充容量
    private int remainCapacity;//剩余容量
    private int cycleCount;//循环次数
    private List<Integer> cellVoltage;//单串电池电压
    /**
     * The extreme cell voltage and its position are stored as given. Nothing here keeps them in
     * step with cellVoltage, so a caller that replaces the list must set these as well.
     */
    private int cellVoltageMax;
    private int cellVoltageMaxIndex;
    private int cellVoltageMin;
    private int cellVoltageMinIndex;
    private List<Integer> temperatures;//温度
    /**
     * Like the cell voltage extremes, these are not derived from temperatures and must be set
     * alongside it.
     */
    private int temperMax;
    private int temperMaxIndex;
    private int temperMin;
    private int temperMinIndex;
    /**
     * These lists are separate from fetTemperature and internalTemperature below, which hold
     * single values. Only the lists are used by getTempersAdapterData.
     */
    private List<Integer> fetTempers;
    private List<Integer> internalTempers;
    private int fetTemperature;//FET温度
    private int internalTemperature;//内部温度

    public PackAnalog() {
    }

    public int getSoc() {
        return soc;
    }

    public void setSoc(int soc) {
        this.soc = soc;
    }

    public int getSoh() {
        return soh;
    }

    public void setSoh(int soh) {
        this.soh = soh;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getDesignCapacity() {
        return designCapacity;
    }

    public void setDesignCapacity(int designCapacity) {
        this.designCapacity = designCapacity;
    }

    public int getFullCapacity() {
        return fullCapacity;
    }

    public void setFullCapacity(int fullCapacity) {
        this.fullCapacity = fullCapacity;
    }

    public int getRemainCapacity() {
        return remainCapacity;
    }

    public void setRemainCapacity(int remainCapacity) {
        this.remainCapacity = remainCapacity;
    }

    public int getCycleCount() {
        return cycleCount;
    }

    public void setCycleCount(int cycleCount) {
        this.cycleCount = cycleCount;
    }

    public List<Integer> getCellVoltage() {
        return cellVoltage;
    }

    /**
     * The list is stored by reference and read later by getCellVoltagesAdapterData, so changes
     * made to it after this call appear in that method's rows.
     */
    public void setCellVoltage(List<Integer> cellVoltage) {
        this.cellVoltage = cellVoltage;
    }

    public List<Integer> getTemperatures() {
        return temperatures;
    }

    public void setTemperatures(List<Integer> temperatures) {
        this.temperatures = temperatures;
    }

    public int getFetTemperature() {
        return fetTemperature;
    }

    public void setFetTemperature(int fetTemperature) {
        this.fetTemperature = fetTemperature;
    }

    public int getInternalTemperature() {
        return internalTemperature;
    }

    public void setInternalTemperature(int internalTemperature) {
        this.internalTemperature = internalTemperature;
    }

    /**
     * Prints the single fetTemperature and internalTemperature values; the fetTempers and
     * internalTempers lists do not appear in the output.
     */
    @Override
    public String toString() {
        return "PackAnalog{" +
                "soc=" + soc +
                ", soh=" + soh +
                ", voltage=" + voltage +
                ", current=" + current +
                ", designCapacity=" + designCapacity +
                ", fullCapacity=" + fullCapacity +
                ", remainCapacity=" + remainCapacity +
                ", cycleCount=" + cycleCount +
                ", cellVoltage=" + cellVoltage +
                ", cellVoltageMax=" + cellVoltageMax +
                ", cellVoltageMaxIndex=" + cellVoltageMaxIndex +
                ", cellVoltageMin=" + cellVoltageMin +
                ", cellVoltageMinIndex=" + cellVoltageMinIndex +
                ", temperatures=" + temperatures +
                ", temperMax=" + temperMax +
                ", temperMaxIndex=" + temperMaxIndex +
                ", temperMin=" + temperMin +
                ", temperMinIndex=" + temperMinIndex +
                ", fetTemperature=" + fetTemperature +
                ", internalTemperature=" + internalTemperature +
                '}';
    }

    public int getCellVoltageMax() {
        return cellVoltageMax;
    }

    public void setCellVoltageMax(int cellVoltageMax) {
        this.cellVoltageMax = cellVoltageMax;
    }

    public int getCellVoltageMaxIndex() {
        return cellVoltageMaxIndex;
    }

    public void setCellVoltageMaxIndex(int cellVoltageMaxIndex) {
        this.cellVoltageMaxIndex = cellVoltageMaxIndex;
    }

    public int getCellVoltageMin() {
        return cellVoltageMin;
    }

    public void setCellVoltageMin(int cellVoltageMin) {
        this.cellVoltageMin = cellVoltageMin;
    }

    public int getCellVoltageMinIndex() {
        return cellVoltageMinIndex;
    }

    public void setCellVoltageMinIndex(int cellVoltageMinIndex) {
        this.cellVoltageMinIndex = cellVoltageMinIndex;
    }

    public int getTemperMax() {
        return temperMax;
    }

    public void setTemperMax(int temperMax) {
        this.temperMax = temperMax;
    }

    public int getTemperMaxIndex() {
        return temperMaxIndex;
    }

    public void setTemperMaxIndex(int temperMaxIndex) {
        this.temperMaxIndex = temperMaxIndex;
    }

    public int getTemperMin() {
        return temperMin;
    }

    public void setTemperMin(int temperMin) {
        this.temperMin = temperMin;
    }

    public int getTemperMinIndex() {
        return temperMinIndex;
    }

    public void setTemperMinIndex(int temperMinIndex) {
        this.temperMinIndex = temperMinIndex;
    }

    public List<Integer> getFetTempers() {
        return fetTempers;
    }

    public void setFetTempers(List<Integer> fetTempers) {
        this.fetTempers = fetTempers;
    }

    public List<Integer> getInternalTempers() {
        return internalTempers;
    }

    public void setInternalTempers(List<Integer> internalTempers) {
        this.internalTempers = internalTempers;
    }

    /**
     * Builds one flat list in three runs: temperatures, then fetTempers, then internalTempers,
     * each with its own label resource. Numbering restarts at 1 for each run. Example: two
     * temperatures and one FET reading give three rows, labelled by cell_item_temper1 with "1" and
     * "2", then by cell_item_temper2 with "1". A list that Helper.isListValid rejects adds no
     * rows, and the runs after it still follow.
     */
    public List<IntegerModel> getTempersAdapterData(Context c) {
        List<IntegerModel> tlist = new ArrayList<>();
        if (Helper.isListValid(getTemperatures())) {
            int len = getTemperatures().size();
            for (int i = 0; i < len; i++) {
                // The index is turned into a String before formatting, so the resource gets "1",
                // "2" and so on as a string argument, counting from 1 while the list counts from
                // 0.
                String name = c.getString(R.string.cell_item_temper1, "" + (i + 1));
                IntegerModel model = new IntegerModel(getTemperatures().get(i), name);
                tlist.add(model);
            }
        }
        if (Helper.isListValid(getFetTempers())) {
            int len = getFetTempers().size();
            for (int i = 0; i < len; i++) {
                String name = c.getString(R.string.cell_item_temper2, "" + (i + 1));
                IntegerModel model = new IntegerModel(getFetTempers().get(i), name);
                tlist.add(model);
            }
        }
        if (Helper.isListValid(getInternalTempers())) {
            int len = getInternalTempers().size();
            for (int i = 0; i < len; i++) {
                String name = c.getString(R.string.cell_item_temper3, "" + (i + 1));
                IntegerModel model = new IntegerModel(getInternalTempers().get(i), name);
                tlist.add(model);
            }
        }
        return tlist;
    }

    /**
     * Makes one row per cell voltage, in list order, labelled by cell_item_cell with the 1-based
     * position; a four-cell list gets labels "1" to "4". If Helper.isListValid rejects the list,
     * the result is an empty list rather than null.
     */
    public List<IntegerModel> getCellVoltagesAdapterData(Context c) {
        List<IntegerModel> tlist = new ArrayList<>();
        if (Helper.isListValid(getCellVoltage())) {
            int len = getCellVoltage().size();
            for (int i = 0; i < len; i++) {
                String name = c.getString(R.string.cell_item_cell, "" + (i + 1));
                IntegerModel model = new IntegerModel(getCellVoltage().get(i), name);
                tlist.add(model);
            }
        }
        return tlist;
    }
}
