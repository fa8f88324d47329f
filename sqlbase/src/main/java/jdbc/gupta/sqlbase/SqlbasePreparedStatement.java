/*
 * Implements JDBC prepared statements for SQLBase on top of the cursor inherited from
 * SqlbaseStatement. The constructor that takes SQL compiles it once. The set methods bind values
 * by parameter index on that same cursor, and the execute methods run the compiled statement. The
 * typed setters wrap a SqlbaseException in a SQLException, and most of them also turn a positive
 * status left in the shared funcret field into one through SQLException(funcret). setObject is the
 * general entry point: it converts text and booleans to the Java type the target SQL type expects,
 * then routes the value to the typed setters. Batches, LOBs, metadata and several other JDBC
 * features throw "Unsupported method".
 */
package jdbc.gupta.sqlbase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class SqlbasePreparedStatement extends SqlbaseStatement
	implements PreparedStatement
{

	/**
	 * SQL text given to the compiling constructor; the constructors that take no SQL leave it null
	 * and compile nothing.
	 */
	private StringBuffer sqlquery;

	private SqlbaseBindVarParser bindParser = null;

	public SqlbasePreparedStatement(SqlbaseConnection sqlbaseconnection, SqlbaseSession sqlbasesession, SqlbaseBindVarParser parser)
		throws SQLException
	{
		super(sqlbaseconnection, sqlbasesession);
		bindParser = parser;
	}

	public SqlbasePreparedStatement(SqlbaseConnection sqlbaseconnection, SqlbaseSession sqlbasesession, String sql, SqlbaseBindVarParser parser)
		throws SQLException
	{
		// The scroll type comes from the connection.
		this(sqlbaseconnection, sqlbasesession, sql, sqlbaseconnection.getResultSetType(), ResultSet.CONCUR_READ_ONLY, parser);
	}

	public SqlbasePreparedStatement(SqlbaseConnection sqlbaseconnection, SqlbaseSession sqlbasesession, int resultSetType, int resultSetConcurrency, SqlbaseBindVarParser parser)
		throws SQLException
	{
		super(sqlbaseconnection, sqlbasesession, resultSetType, resultSetConcurrency);
		bindParser = parser;
	}

	/**
	 * Compiling happens here, so an error in the SQL surfaces when the statement is built, before
	 * any parameter is set.
	 */
	public SqlbasePreparedStatement(SqlbaseConnection sqlbaseconnection, SqlbaseSession sqlbasesession, String sql, int resultSetType, int resultSetConcurrency, SqlbaseBindVarParser parser)
		throws SQLException
	{
		super(sqlbaseconnection, sqlbasesession, resultSetType, resultSetConcurrency);
		sqlquery = new StringBuffer(sql);
		bindParser = parser;
		try
		{
			// The cursor's status lands in the inherited funcret field, which the check below
			// reads; a thrown SqlbaseException and a positive code both end as a SQLException.
			funcret = cursor.compile(sqlquery.toString());
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException("SqlbasePreparedStatement(): " + sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	public boolean execute()
		throws SQLException
	{
		// executeCompiled returns true when the run produced a result set, which is what
		// executeQuery and executeUpdate test.
		return executeCompiled();
	}

	public ResultSet executeQuery()
		throws SQLException
	{
		// The result set is returned from the inherited result field once executeCompiled reports
		// one; a statement that yields no rows is rejected.
		if(executeCompiled())
			return result;
		else
			throw new SQLException("executeQuery(): No result set!");
	}

	public int executeUpdate()
		throws SQLException
	{
		// A statement that returns rows is refused here, but it has already run by the time the
		// exception is thrown.
		if(executeCompiled())
		{
			throw new SQLException("Unexpected result set!");
		} else
		{
			// The count is stored in the inherited updateCnt field as well as returned.
			updateCnt = cursor.getNumberOfRowAffectedByLastExecute();
			return updateCnt;
		}
	}

	public void clearParameters()
		throws SQLException
	{
		// Binds are held by the cursor, so clearing is passed to it rather than done on any field
		// of this class.
		cursor.removeAllBinds();
	}

	public void setBoolean(int parameterIndex, boolean value)
		throws SQLException
	{
		// A boolean is bound as the text 1 or 0, the same text ConvertStringToObject reads back as
		// true or false for BIT.
		setString(parameterIndex, value ? "1" : "0");
	}

	public void setByte(int parameterIndex, byte value)
		throws SQLException
	{
		try
		{
			cursor.bindByte(parameterIndex, value);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException(sqlbaseexception.toString());
		}
	}

	public void setDouble(int parameterIndex, double value)
		throws SQLException
	{
		try
		{
			// This pattern of try, catch and funcret check repeats in the setters below: each
			// message carries the setter's name, and SQLException(funcret) builds the exception
			// for a positive code.
			funcret = cursor.bindDouble(parameterIndex, value);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException("setDouble(): " + sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	public void setFloat(int parameterIndex, float value)
		throws SQLException
	{
		try
		{
			funcret = cursor.bindFloat(parameterIndex, value);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException("setFloat(): " + sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	public void setInt(int parameterIndex, int value)
		throws SQLException
	{
		try
		{
			funcret = cursor.bindInt(parameterIndex, value);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException("setInt(): " + sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	public void setLong(int parameterIndex, long value)
		throws SQLException
	{
		try
		{
			funcret = cursor.bindLong(parameterIndex, value);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException("setLong(): " + sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	/**
	 * The sqlType is not used. Every null goes through a string bind on the index, and the null
	 * mark is then set on that same index.
	 */
	public void setNull(int parameterIndex, int sqlType)
		throws SQLException
	{
		setString(parameterIndex, "");
		cursor.bindWithNull(parameterIndex);
	}

	public void setShort(int parameterIndex, short value)
		throws SQLException
	{
		try
		{
			funcret = cursor.bindShort(parameterIndex, value);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException("setShort(): " + sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	public void setBytes(int parameterIndex, byte bytes[])
		throws SQLException
	{
		// Arrays longer than 254 bytes go to the long bind as a stream over the array; for
		// example, 300 bytes take that path, while 254 bytes or fewer use bindBytes below.
		if(bytes.length > 254)
		{
			try
			{
				funcret = cursor.bindLongVarChar(parameterIndex, new ByteArrayInputStream(bytes), bytes.length);
			}
			
			catch(SqlbaseException sqlbaseexception1)
			{
				throw new SQLException(sqlbaseexception1.toString());
			}
			if(funcret > 0)
			{
				throw SQLException(funcret);
			} else
			{
				return;
			}
		}
		try
		{
			funcret = cursor.bindBytes(parameterIndex, bytes);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException("setString(): " + sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	public void setString(int parameterIndex, String value)
		throws SQLException
	{
		try
		{
			funcret = cursor.bindString(parameterIndex, value);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException("setString(): " + sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	public void setAsciiStream(int parameterIndex, InputStream inputstream, int length)
		throws SQLException
	{
		// ASCII data takes the same long bind as binary data, with no character conversion here.
		setBinaryStream(parameterIndex, inputstream, length);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal bigdecimal)
		throws SQLException
	{
		try
		{
			funcret = cursor.bindBigDecimal(parameterIndex, bigdecimal);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException("setBigDecimal(): " + sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	public void setUnicodeStream(int parameterIndex, InputStream inputstream, int length)
		throws SQLException
	{
		throw new SQLException("feature not supported!");
	}

	public void addBatch()
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setRef(int parameterIndex, Ref ref)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setBlob(int parameterIndex, Blob blob)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setClob(int parameterIndex, Clob clob)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setArray(int parameterIndex, Array array)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public ResultSetMetaData getMetaData()
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setBinaryStream(int parameterIndex, InputStream inputstream, int length)
		throws SQLException
	{
		try
		{
			// The stream and length go to the cursor as given; this long bind also serves
			// setAsciiStream, large setBytes calls and serialized OTHER values.
			funcret = cursor.bindLongVarChar(parameterIndex, inputstream, length);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException(sqlbaseexception.toString());
		}
		if(funcret > 0)
			throw SQLException(funcret);
	}

	public void setDate(int parameterIndex, Date date, Calendar calendar)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setDateTime(int parameterIndex, String value)
		throws SQLException
	{
		// Each parser is tried in turn, and the first that accepts the text decides the bind:
		// Date.valueOf wants year-month-day, Time.valueOf hours:minutes:seconds, and
		// Timestamp.valueOf a date and a time with an optional fraction. Only when all three
		// reject the text is a SQLException raised, so time-shaped text sent for a DATE column is
		// bound as a time.
		try
		{
			setDate(parameterIndex, Date.valueOf(value));
			return;
		}
		catch(IllegalArgumentException illegalargumentexception) { }
		try
		{
			setTime(parameterIndex, Time.valueOf(value));
			return;
		}
		catch(IllegalArgumentException illegalargumentexception1) { }
		try
		{
			setTimestamp(parameterIndex, Timestamp.valueOf(value));
			return;
		}
		catch(IllegalArgumentException illegalargumentexception2)
		{
			throw SQLException("Invalid date/time format \"" + value + "\" .");
		}
	}

	public void setTime(int parameterIndex, Time time, Calendar calendar)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setTimestamp(int parameterIndex, Timestamp timestamp, Calendar calendar)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setDate(int parameterIndex, Date date)
		throws SQLException
	{
		try
		{
			cursor.bindDate(parameterIndex, date);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException(sqlbaseexception.toString());
		}
	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	public void setTime(int parameterIndex, Time time)
		throws SQLException
	{
		try
		{
			cursor.bindTime(parameterIndex, time);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException(sqlbaseexception.toString());
		}
	}

	public void setTimestamp(int parameterIndex, Timestamp timestamp)
		throws SQLException
	{
		try
		{
			cursor.bindTimestamp(parameterIndex, timestamp);
		}
		
		catch(SqlbaseException sqlbaseexception)
		{
			throw new SQLException(sqlbaseexception.toString());
		}
	}

	/**
	 * Parses text into the Java type that setObject casts to for each target: TINYINT and INTEGER
	 * give Integer, SMALLINT Short, BIGINT Long, REAL Float, DOUBLE Double and NUMERIC BigDecimal.
	 * A type not listed, such as DATE or BINARY, returns the text unchanged, and a number that
	 * does not parse throws NumberFormatException.
	 */
	public Object ConvertStringToObject(int sqlType, String val) {



		Object convertedValue = val;
		switch (sqlType) {
			case java.sql.Types.CHAR:
				break;
			 case java.sql.Types.BIT:
				// The text 1, or true in any letter case, gives true; for example, 0, yes and
				// false all give false.
				convertedValue = Boolean.valueOf ( val.equals("1") || Boolean.parseBoolean(val) );
				break;
			case java.sql.Types.TINYINT:
				convertedValue = Integer.valueOf (val );
				break;
			case java.sql.Types.SMALLINT:
				convertedValue = Short.valueOf (val );
				break;
			case java.sql.Types.INTEGER:
				  convertedValue = Integer.valueOf (val );
				break;
			case java.sql.Types.BIGINT:
				convertedValue = Long.valueOf (val );
				break;
			case java.sql.Types.REAL:
			 	convertedValue=Float.valueOf (val );
				break;
			case java.sql.Types.NUMERIC:
				convertedValue = new BigDecimal(val );
				break;
			case java.sql.Types.VARCHAR: {
				convertedValue = val;
				break;
			}
			case java.sql.Types.DOUBLE:
				convertedValue=Double.valueOf (val);
				break;



		}
		return convertedValue;
	}


		/**
		 * A null value is bound as SQL null whatever the target type is. A String, or a Boolean,
		 * is first converted to the Java type the target expects. The switch then casts to that
		 * type, so x must already match the target unless it arrived as text. A value that does
		 * not, text that does not parse, or an object that cannot be serialized for OTHER gives a
		 * SQLException.
		 */
		public void setObject(int idx, Object x, int target,int scale)
		throws SQLException
	{
		// objregistro holds the converted value for the numeric and BIT branches, while the text,
		// date, binary and OTHER branches read the original x.
		Object objregistro = x;
		if(x == null)
			setNull(idx, 0);
		else{
		   try {
		// Worked case: x = "42" with target INTEGER becomes Integer 42 and reaches setInt; Boolean
		// true with target BIT becomes the text 1, then Boolean true, and setBoolean binds 1.
		if ((x instanceof String) ) {
				objregistro= ConvertStringToObject(target, (String) x);
		}
				else if ((x instanceof Boolean)) {
					objregistro =  ConvertStringToObject(target, ((Boolean)x).booleanValue() ? "1" : "0");
				}
		switch(target)
			{
			case Types.BIT:
				setBoolean(idx, ((Boolean) objregistro));
				break;
			case Types.TINYINT:
				setInt(idx, ((Integer) objregistro));
				break;
			case Types.SMALLINT:
				setShort(idx, ((Short) objregistro));
				break;
			case Types.INTEGER:

				setInt(idx, ((Integer) objregistro));
				break;
			case Types.BIGINT:
				setLong(idx, ((Long) objregistro));
				break;
			case Types.REAL:
				// Any Number is accepted for REAL, so Integer 5 binds as 5.0f; text goes through
				// Float.valueOf first.
				setFloat(idx, ((Number) objregistro).floatValue());
				break;
			case Types.DOUBLE:

				setScale(objregistro, scale, target);
				// The cast needs a Double, so a DOUBLE target accepts either a Double or text that
				// Double.valueOf parses.
				setDouble(idx, ((Double) objregistro));
				break;
			case Types.CHAR:
			case Types.VARCHAR:
				// Text targets bind x.toString(), so an object of any type is accepted here.
				setString(idx, x.toString());
				break;
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
			{
				if(x instanceof InputStream)
				{
					byte[] bytes;
					try
					{
						// The stream is read to its end, so the length passed on is its whole
						// length.
						bytes = ((InputStream)x).readAllBytes();
					}
					catch(IOException e)
					{
						throw new SQLException(e.toString());
					}
					setAsciiStream(idx, new ByteArrayInputStream(bytes), bytes.length);
				}
				else
				{
					setString(idx, x.toString());
				}
			}
			break;
			case Types.DATE:
				if(x instanceof Date)
				{
					setDate(idx, (Date)x);
				}
				else
				if(x instanceof String){

					// Text for DATE, TIME or TIMESTAMP is left unchanged by ConvertStringToObject,
					// so setDateTime picks the bind type from the shape of the text.
					setDateTime(idx, (String) x);
				}
				break;
			case Types.TIME:
				if(x instanceof Time)
				{
					setTime(idx, (Time)x);
				}
				else
				if(x instanceof String){

					setDateTime(idx,  (String)x);
				}
				break;
			case Types.TIMESTAMP:
				if(x instanceof Timestamp)
				{
					setTimestamp(idx, (Timestamp)x);
				}
				else
				if(x instanceof String){

					setDateTime(idx, (String) x);
				}
				break;
			case Types.NUMERIC:
				setBigDecimal(idx, (BigDecimal) objregistro);

				break;
			case Types.BINARY:
			case Types.VARBINARY:
				// Text is bound as its bytes in the platform default charset, and other objects as
				// the bytes of their toString; every case passes through setBytes and its 254-byte
				// split.
				if(x instanceof String)
				{
					setBytes(idx, ((String)x).getBytes());
					break;
				}
				if(x instanceof byte[])
				{
					setBytes(idx, (byte[])x);
					break;
				}
				if(x instanceof InputStream)
				{
					// readAllBytes can throw IOException, which the outer catch wraps in a
					// SQLException.
					setBytes(idx, ((InputStream)x).readAllBytes());
				} else
				{
					setBytes(idx, x.toString().getBytes());
				}
				break;
			case Types.OTHER:{
				// serialize the object and bind it as a binary stream
				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(baos);
					// writeObject throws NotSerializableException for an object that is not
					// Serializable, and the catch below wraps it.
					oos.writeObject(x);
					oos.flush();
					oos.close();
					baos.flush();
					baos.close();
					byte buf[] = baos.toByteArray();
					// The serialized bytes go through the long bind whatever their count.
					setBinaryStream(idx, new ByteArrayInputStream(buf), buf.length);
				}
				catch(Exception kk)
				{
					throw new SQLException(kk.toString());
				}
				break;

			}
			default:
				throw new SQLException("unsupported SQL type!");
			}
		}
		catch(Exception excep)
		{
			// An exception that is already a SQLException passes through unchanged, so messages
			// from the setters are not wrapped twice; ClassCastException and NumberFormatException
			// become a SQLException here.
			if(excep instanceof SQLException)
				throw (SQLException)excep;
			throw new SQLException(excep.toString());
		}


		}
	}


/**
 * For DOUBLE and FLOAT the value is formatted as text and handed to the string overload below,
 * while NUMERIC calls BigDecimal.setScale directly. setObject calls this only for DOUBLE.
 */
private void setScale(Object obj, int scale, int sqlType) {

		 String objcad= null;
		 String objdecs=null;
		 int hash = 0;
		switch (sqlType)
	 	{
	 		case java.sql.Types.DOUBLE:{

			        // Double.toString can give exponent form, such as 1.0E10; the string overload
			        // then counts every character after the dot, exponent included, as a decimal.
			        objcad = ((Double)obj).toString();

					objdecs = setScale (objcad, scale);

					if (objdecs != null) {
						obj = new Double (objcad);
					}
				}
				break;
			case java.sql.Types.FLOAT: {

				        objcad = ((Float)obj).toString();

					objdecs = setScale (objcad, scale);

					if (objdecs != null) {
						obj = new Float (objcad);
					}
				}
				break;
			case java.sql.Types.NUMERIC:
				((BigDecimal)obj).setScale (scale);
				break;
		}
	}


	/**
	 * Cuts a decimal string to scale digits after the dot by shortening it, without rounding. For
	 * example, "3.14159" at scale 2 gives indice 1 and pos 5, and the length 7 is shortened by 3
	 * to give "3.14". It returns null when there is no dot, or when the string already has scale
	 * digits or fewer, since sb then stays empty.
	 */
	private String setScale (String num, int scale) {

		int el = 0;
		int indice = num.indexOf ('.');

		if (indice == -1) {
			return null;  /* no tiene decimales */
		}

		StringBuffer sb = new StringBuffer ();
		sb.setLength (0);

		/* mirar cuantos decimales tiene */

		int pos = (num).length () - indice -1;

		if ( pos > scale) {
			sb.append (num);
			sb.setLength (sb.length() - (pos - scale));
		}

		el = sb.length ();

		if (el == 0) {
			return null;
		}
		String ret = sb.toString ();

		return ret;
	}

	public void setObject(int idx, Object objectValue, int objType)
		throws SQLException
	{
		// Scale 0 matters only on the DOUBLE path, where setScale receives it.
		setObject(idx, objectValue, objType, 0);
	}



	public void setObject(int idx, Object objectValue)
		throws SQLException
	{
		// The target type is chosen by SqlbaseTypeTranslator from the value itself, so the
		// conversion and routing of the four-argument form still apply.
		setObject(idx, objectValue, SqlbaseTypeTranslator.getJDBCObjectType (objectValue));
	}

	public ParameterMetaData getParameterMetaData()
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	/**
	 * The RowId, national-character, LOB and URL setters throw, so such values must go through
	 * setString, setBytes or the stream setters that take int lengths.
	 */
	public void setRowId(int parameterIndex, RowId rowId)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	@Override
	public void setNString(int parameterIndex, String value)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	@Override
	public void setNClob(int parameterIndex, NClob value)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	@Override
	public void setURL(int parameterIndex, URL x)
		throws SQLException
	{
		throw new SQLException("Unsupported method");
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
		throws SQLException
	{
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length)
		throws SQLException
	{
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length)
		throws SQLException
	{
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader,
			long length)
			throws SQLException
	{
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x)
		throws SQLException
	{
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x)
		throws SQLException
	{
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader)
		throws SQLException
	{
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value)
		throws SQLException
	{
	}

	@Override
	public void setClob(int parameterIndex, Reader reader)
		throws SQLException
	{
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream)
		throws SQLException
	{
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader)
		throws SQLException
	{
	}

}
