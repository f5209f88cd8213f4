package selratia.android.Entity;

import java.io.Serializable;

/**
 * Entidade que representa configurações do relatório
 * 
 */

public class ReportSections implements Serializable
{
	/**
	 * Instances are serialized. Changing this value breaks deserialization of copies written
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both ids read 0 until set.
	 */
	private int reportId;
	private int sectionId;
	private String titlePrefix;
	/**
	 * Colors and the gradient are kept as the given text, with no format checked.
	 */
	private String backcolor;
	private String gradientBackground;
	/**
	 * The flag fields are plain Strings meant to hold S or N. Setters accept any value, including
	 * null, so readers must compare the text themselves.
	 */
	private String includeTotal;
	private String includeChart;
	private String chartShowatbotton;
	private String chartShowborder;
	private String chartTitle;
	private String chartChangeonfield;
	private String chartLabelheader;
	private String chartPercentageheader;
	private String chartValueHeader;


	/**
	 * Obtém id do relatório.
	 * 
	 * @return id do relatório
	 */
	public int getReportId()
	{
		return reportId;
	}

	/**
	 * Seta Id do relatório.
	 * 
	 * @param reportId
	 *            Id do relatório
	 */
	public void setReportId(int reportId)
	{
		this.reportId = reportId;
	}

	/**
	 * Obtém id da seção
	 * 
	 * @return id da seção
	 */
	public int getSectionId()
	{
		return sectionId;
	}

	/**
	 * Seta Id da seção
	 * 
	 * @param sectionId id da seção
	 */
	public void setSectionId(int sectionId)
	{
		this.sectionId = sectionId;
	}

	/**
	 * Obtém o prefixo do título
	 * 
	 * @return prefixo do título
	 */
	public String getTitlePrefix()
	{
		return titlePrefix;
	}

	/**
	 * Seta prefixo do título
	 * 
	 * @param titlePrefix Prefixo do título
	 */
	public void setTitlePrefix(String titlePrefix)
	{
		this.titlePrefix = titlePrefix;
	}

	/**
	 * Obtém a cor de fundo
	 * 
	 * @return Cor de fundo 
	 */
	public String getBackcolor()
	{
		return backcolor;
	}

	/**
	 * Seta a cor de fundo
	 * 
	 * @param backcolor Cor de fundo
	 */
	public void setBackcolor(String backcolor)
	{
		this.backcolor = backcolor;
	}

	/**
	 * Obtém gradiente de fundo.
	 * 
	 * @return Gradiente de fundo
	 */
	public String getGradientBackground()
	{
		return gradientBackground;
	}

	/**
	 * Seta o gradiente de fundo.
	 * 
	 * @param gradientBackground Gradiente de fundo
	 */
	public void setGradientBackground(String gradientBackground)
	{
		this.gradientBackground = gradientBackground;
	}
	
	/**
	 * Identifica (S) se inclui total (N) caso contrário.
	 * 
	 * @return sim ou não (S ou N)
	 */
	public String getIncludeTotal()
	{
		return includeTotal;
	}

	/**
	 * Seta valor informando se inclui total
	 * 
	 * @param includeTotal Se inclui ou não total (S ou N)
	 */
	public void setIncludeTotal(String includeTotal)
	{
		this.includeTotal = includeTotal;
	}
	
	/**
	 * Identifica (S) se inclui gráfico (N) caso contrário.
	 * 
	 * @return sim ou não (S ou N)
	 */
	public String getIncludeChart()
	{
		return includeChart;
	}

	/**
	 * Seta valor informando se inclui o gráfico
	 * 
	 * @param includeChart Se inclui ou não o gráfico (S ou N)
	 */
	public void setIncludeChart(String includeChart)
	{
		this.includeChart = includeChart;
	}
	
	/**
	 * Identifica (S) se mostra o gráfico abaixo (N) caso contrário.
	 * 
	 * @return sim ou não (S ou N)
	 */
	public String getChartShowatbotton()
	{
		return chartShowatbotton;
	}

	/**
	 * Seta valor informando se mostra o gráfico abaixo
	 * 
	 * @param chartShowatbotton Se mostra o gráfico abaixo (S ou N)
	 */
	public void setChartShowatbotton(String chartShowatbotton)
	{
		this.chartShowatbotton = chartShowatbotton;
	}
	
	/**
	 * Identifica (S) se mostra a borda do gráfico (N) caso contrário.
	 * 
	 * @return sim ou não (S ou N)
	 */

	public String getChartShowborder()
	{
		return chartShowborder;
	}

	/**
	 * Seta valor informando se mostra a borda do gráfico
	 * 
	 * @param chartShowborder Se mostra a borda do gráfico (S ou N)
	 */
	public void setChartShowborder(String chartShowborder)
	{
		this.chartShowborder = chartShowborder;
	}
	
	/**
	 * Obtém o título do gráfico
	 * 
	 * @return Título do gráfico
	 */
	public String getChartTitle()
	{
		return chartTitle;
	}

	/**
	 * Seta o título do gráfico
	 * 
	 * @param chartTitle Título do gráfico
	 */
	public void setChartTitle(String chartTitle)
	{
		this.chartTitle = chartTitle;
	}
	
	/**
	 * Obtém o campo de mudança do gráfico
	 * 
	 * @return Campo que vai mudar
	 */
	public String getChartChangeonfield()
	{
		return chartChangeonfield;
	}

	/**
	 * Seta o campo que vai mudar
	 * 
	 * @param chartChangeonfield Campo que vai mudar
	 */

	public void setChartChangeonfield(String chartChangeonfield)
	{
		this.chartChangeonfield = chartChangeonfield;
	}

	/**
	 * Obtém o cabeçalho do rótulo do gráfico
	 * 
	 * @return Cabeçalho do rótulo do gráfico
	 */
	public String getChartLabelheader()
	{
		return chartLabelheader;
	}

	/**
	 * Seta o cabeçalho do rótulo do gráfico
	 * 
	 * @param chartLabelheader Cabeçalho do rótulo do gráfico
	 */
	public void setChartLabelheader(String chartLabelheader)
	{
		this.chartLabelheader = chartLabelheader;
	}


	/**
	 * Obtém o cabeçalho da percentagem do gráfico
	 * 
	 * @return Cabeçalho da percentagem do gráfico
	 */
	public String getChartPercentageheader()
	{
		return chartPercentageheader;
	}

	/**
	 * Seta o cabeçalho da percentagem do gráfico
	 * 
	 * @param chartPercentageheader Cabeçalho da percentagem do gráfico
	 */
	public void setChartPercentageheader(String chartPercentageheader)
	{
		this.chartPercentageheader = chartPercentageheader;
	}

	/**
	 * Obtém o cabeçalho do valor do gráfico
	 * 
	 * @return cabeçalho do valor do gráfico
	 */

	public String getChartValueHeader()
	{
		return chartValueHeader;
	}

	/**
	 * Seta o cabeçalho do valor do gráfico
	 * 
	 * @param chartValueHeader cabeçalho do valor do gráfico
	 */
	public void setChartValueHeader(String chartValueHeader)
	{
		this.chartValueHeader = chartValueHeader;
	}

}
