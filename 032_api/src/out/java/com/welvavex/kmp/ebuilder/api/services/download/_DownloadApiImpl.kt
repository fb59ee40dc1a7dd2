/*
 * Implements DownloadApi by building a GET request for one project file's download path. It passes
 * that request, together with a description of the HttpStatement type, to the Ktorfit converter
 * helper, which carries out the call and returns its result.
 */
package com.welvavex.kmp.ebuilder.api.services.download

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpStatement
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

public class _DownloadApiImpl(
  private val _ktorfit: Ktorfit,
) : DownloadApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)  

  override suspend fun download(
    userId: String,
    projectId: String,
    objetId: String,
  ): HttpStatement {
    // The helper runs this setup block. Each path argument is URL-path-encoded before being joined
    // onto the Ktorfit base URL, so the joined URL is only well formed when the base URL ends with
    // a slash.
    val ext: HttpRequestBuilder.() -> Unit = {
      this.method = io.ktor.http.HttpMethod.parse("GET")
      this.url {
        takeFrom(
        	this@_DownloadApiImpl._ktorfit.baseUrl +
        	"users/" +
        	userId.encodeURLPath() +
        	"/projects/" +
        	projectId.encodeURLPath() +
        	"/file/" +
        	objetId.encodeURLPath() +
        	"/download"
      	)
      }
      headers{
        this.append("ebRESTAPIVersion", "1.1")
      }
    }
    // If typeOf throws, type becomes null and TypeInfo describes only the HttpStatement class.
    val type = try{ 	
    	typeOf<io.ktor.client.statement.HttpStatement>() 
    }catch (e: Throwable){
    	null
    }
    val typeData = TypeData.createTypeData(
      	typeInfo = TypeInfo(io.ktor.client.statement.HttpStatement::class, type)
    )
  
    // The !! throws if the helper returns null.
    return _helper.suspendRequest<HttpStatement, HttpStatement>(typeData, ext)!!
  }
}
