/*
 * Holds a report as six optional sections, a to f, that Gson reads from the matching JSON keys.
 * Every section but b has a startTime/endTime pair and a list of rows or a chart object made of
 * nested static classes. Section b has its own time pair, but its data is x, rate lists and two
 * servo objects. Most values stay strings as they arrive. The float rate fields in AListCore are
 * the exception. A section or field missing from the JSON stays null, or 0 for a primitive.
 */
package com.quavora.jcloud.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：
 * - 报表分析整体数据
 */
public class AnalysisResultBean {
	/**
	 * 实时状态数据
	 */
	public static class AListCore {
		/**
		 * A row of section a. Each state has a string count field next to a float rate field. If a
		 * rate key is absent, Gson leaves it at 0.0, not null.
		 */
		@SerializedName("name")
		@Expose
		public String name;
		@SerializedName("run")
		@Expose
		public String run;
		@SerializedName("runRate")
		@Expose
		public float runRate;
		@SerializedName("off")
		@Expose
		public String off;
		@SerializedName("offRate")
		@Expose
		public float offRate;
		@SerializedName("free")
		@Expose
		public String free;
		@SerializedName("freeRate")
		@Expose
		public float freeRate;
		@SerializedName("fault")
		@Expose
		public String fault;
		@SerializedName("faultRate")
		@Expose
		public float faultRate;
		@SerializedName("bootTime")
		@Expose
		public String bootTime;
		@SerializedName("bootRate")
		@Expose
		public float bootRate;
	}

	public static class AState {
		/**
		 * A named series whose points are StateBean objects.
		 */
		@SerializedName("name")
		@Expose
		public String name;
		@SerializedName("data")
		@Expose
		public List<StateBean> data;
	}

	public static class A {
		/**
		 * Section a pairs the per-item rate rows with the state series.
		 */
		@SerializedName("startTime")
		@Expose
		public String startTime;
		@SerializedName("endTime")
		@Expose
		public String endTime;
		@SerializedName("list")
		@Expose
		public List<AListCore> list;
		@SerializedName("states")
		@Expose
		public List<AState> states;
	}

	/**
	 * 主轴电机负载数据
	 */
	public static class BServoLoad {
		/**
		 * One load series inside a BServo, labelled by type and name, with its values kept as
		 * strings.
		 */
		@SerializedName("type")
		@Expose
		public String type;
		@SerializedName("name")
		@Expose
		public String name;
		@SerializedName("data")
		@Expose
		public List<String> data;
	}

	public static class BServo {
		/**
		 * Legend and load series. B uses this same type for both servo and sp.
		 */
		@SerializedName("legend")
		@Expose
		public List<String> legend;
		@SerializedName("load")
		@Expose
		public List<BServoLoad> load;
	}

	public static class B {
		@SerializedName("startTime")
		@Expose
		public String startTime;
		@SerializedName("endTime")
		@Expose
		public String endTime;
		/**
		 * Section b holds x, cutRate and spRate as separate string lists. The code never checks
		 * that they are the same length.
		 */
		@SerializedName("x")
		@Expose
		public List<String> x;
		@SerializedName("cutRate")
		@Expose
		public List<String> cutRate;
		@SerializedName("spRate")
		@Expose
		public List<String> spRate;
		/**
		 * The JSON key is "Servo" with a capital S. Gson matches this exactly, so a lowercase
		 * "servo" in the response would leave the field null.
		 */
		@SerializedName("Servo")
		@Expose
		public BServo servo;
		@SerializedName("sp")
		@Expose
		public BServo sp;
	}

	/*
	C数据
	 */
	public static class CDetail {
		/**
		 * x and y come as two separate string lists inside one C row.
		 */
		@SerializedName("x")
		@Expose
		public List<String> x;
		@SerializedName("y")
		@Expose
		public List<String> y;
	}

	public static class CListCore {
		/**
		 * A row of section c: program, quantity, average cut time and note, plus a details chart
		 * object.
		 */
		@SerializedName("prog")
		@Expose
		public String prog;
		@SerializedName("quantity")
		@Expose
		public String quantity;
		@SerializedName("avgCutTime")
		@Expose
		public String avgCutTime;
		@SerializedName("note")
		@Expose
		public String note;
		@SerializedName("details")
		@Expose
		public CDetail details;
	}

	public static class C {
		@SerializedName("startTime")
		@Expose
		public String startTime;
		@SerializedName("endTime")
		@Expose
		public String endTime;
		@SerializedName("list")
		@Expose
		public List<CListCore> list;
	}

	/*
	D数据
	 */
	public static class DListCore {
		/**
		 * A row of section d, with valid, count and validRate all as strings.
		 */
		@SerializedName("prog")
		@Expose
		public String prog;
		@SerializedName("valid")
		@Expose
		public String valid;
		@SerializedName("count")
		@Expose
		public String count;
		@SerializedName("validRate")
		@Expose
		public String validRate;
		@SerializedName("cutTime")
		@Expose
		public String cutTime;
		@SerializedName("note")
		@Expose
		public String note;
	}

	public static class D {
		@SerializedName("startTime")
		@Expose
		public String startTime;
		@SerializedName("endTime")
		@Expose
		public String endTime;
		@SerializedName("list")
		@Expose
		public List<DListCore> list;
	}

	/*
	E数据
	 */
	public static class EListCore {
		/**
		 * A row of section e. Unlike a d row, it has its own startTime/endTime and no count or
		 * validRate.
		 */
		@SerializedName("prog")
		@Expose
		public String prog;
		@SerializedName("valid")
		@Expose
		public String valid;
		@SerializedName("startTime")
		@Expose
		public String startTime;
		@SerializedName("endTime")
		@Expose
		public String endTime;
		@SerializedName("cutTime")
		@Expose
		public String cutTime;
		@SerializedName("note")
		@Expose
		public String note;
	}

	public static class E {
		@SerializedName("startTime")
		@Expose
		public String startTime;
		@SerializedName("endTime")
		@Expose
		public String endTime;
		@SerializedName("list")
		@Expose
		public List<EListCore> list;
	}

	/*
	F数据
	 */
	public static class FLineY {
		/**
		 * Two string series, faultRate and faultNum, that share the x axis of the FLine holding
		 * them.
		 */
		@SerializedName("faultRate")
		@Expose
		public List<String> faultRate;
		@SerializedName("faultNum")
		@Expose
		public List<String> faultNum;
	}

	public static class FLine {
		@SerializedName("x")
		@Expose
		public List<String> x;
		@SerializedName("y")
		@Expose
		public FLineY y;
	}

	public static class F {
		/**
		 * Section f has a single line chart instead of a list of rows.
		 */
		@SerializedName("startTime")
		@Expose
		public String startTime;
		@SerializedName("endTime")
		@Expose
		public String endTime;
		@SerializedName("line")
		@Expose
		public FLine line;
	}

	/*
	整体的报表数据
	 */
	@SerializedName("a")
	@Expose
	public A a; // 状态

	/**
	 * The load section.
	 */
	@SerializedName("b")
	@Expose
	public B b; // 负载

	/**
	 * Sections c, d and e are used the same way as a and b. Each is null when its key is missing.
	 */
	@SerializedName("c")
	@Expose
	public C c;

	@SerializedName("d")
	@Expose
	public D d;

	@SerializedName("e")
	@Expose
	public E e;

	/**
	 * The fault section.
	 */
	@SerializedName("f")
	@Expose
	public F f; // 故障

}
